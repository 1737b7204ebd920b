package com.elvalio.itelmobiledialer.dialer;

/**
 * Writes a rate and its cost into the dial pad's views.
 */
final class CostUpdater implements Runnable {

	final ITelMobileDialerGUI gui;
	final String rate;
	final String cost;

	CostUpdater(final ITelMobileDialerGUI gui, final String rate, final String cost) {
		this.gui = gui;
		this.rate = rate;
		this.cost = cost;
	}

	public final void run() {
		gui.rateView.setText(rate);
		gui.costView.setText(cost);
	}
}
