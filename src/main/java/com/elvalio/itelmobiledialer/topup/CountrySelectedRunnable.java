/*
 * Sends an OPERATORS request for the country selected in the spinner over the manager's current
 * connection.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Asks the service for the operators of the chosen country.
 */
final class CountrySelectedRunnable implements Runnable {

	final CountryListLoadTask task;

	CountrySelectedRunnable(final CountryListLoadTask task) {
		this.task = task;
	}

	public final void run() {
		final MobileTopUpActivity activity = task.listener.activity;
		// Spinner positions line up with countryList.items because the spinner is filled from that
		// list in order.
		final CountryItem country = (CountryItem) activity.topUpManager.countryList.items
				.get(activity.countrySpinner.getSelectedItemPosition());
		TopUpRequestSender.requestOperatorList(activity.topUpManager.getConnection(),
				country.id, TopUpManager.userName);
	}
}
