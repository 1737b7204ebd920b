/*
 * Clears the dial pad's number field.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Empties the number field.
 */
final class ResetRunnable implements Runnable {

	final ITelMobileDialerGUI gui;

	ResetRunnable(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		// Goes through setNumber, as NumberChoiceListener does.
		gui.setNumber("");
	}
}
