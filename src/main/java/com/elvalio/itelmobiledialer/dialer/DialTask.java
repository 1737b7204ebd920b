package com.elvalio.itelmobiledialer.dialer;

/**
 * Dials the typed number the plain way.
 */
final class DialTask implements Runnable {

	final ITelMobileDialerGUI gui;

	DialTask(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.dial(gui.getNumber(), 1);
	}
}
