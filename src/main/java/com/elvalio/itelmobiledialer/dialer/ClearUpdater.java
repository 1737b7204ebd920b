/*
 * Runnable that empties the dial pad's number, rate and cost; run it on the main thread, since it
 * sets views.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Clears the number, rate and cost.
 */
final class ClearUpdater implements Runnable {

	final ITelMobileDialerGUI gui;

	ClearUpdater(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.setNumber("");
		gui.rateView.setText("");
		gui.costView.setText("");
	}
}
