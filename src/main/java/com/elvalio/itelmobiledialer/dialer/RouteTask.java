package com.elvalio.itelmobiledialer.dialer;

/**
 * Asks how to route the call.
 */
final class RouteTask implements Runnable {

	final ITelMobileDialerGUI gui;

	RouteTask(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.showDialog(14);
	}
}
