/*
 * Sends an AMOUNT request for the selected operator, the selected amount and the typed number over
 * the manager's current connection.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Asks the service for the quote of the chosen operator, amount and number.
 */
final class OperatorSelectedRunnable implements Runnable {

	final OperatorLoadTask task;

	OperatorSelectedRunnable(final OperatorLoadTask task) {
		this.task = task;
	}

	public final void run() {
		final MobileTopUpActivity activity = task.listener.activity;
		// Each spinner position indexes its own source: operatorList.items for the operator, and
		// that operator's services array for the amount.
		final OperatorItem operator = (OperatorItem) activity.topUpManager.operatorList.items
				.get(activity.operatorSpinner.getSelectedItemPosition());
		TopUpRequestSender.requestAmount(activity.topUpManager.getConnection(), operator.getId(),
				operator.services[activity.serviceSpinner.getSelectedItemPosition()],
				activity.mobileEdit.getText().toString(), TopUpManager.userName);
	}
}
