package com.elvalio.itelmobiledialer.dialer;

/**
 * Shows the cost of the rate that setRate stored.
 */
final class RateUpdater implements Runnable {

	final ITelMobileDialerGUI gui;

	RateUpdater(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.updateCost(gui.rateInfo);
	}
}
