/*
 * Asks for a redraw of the dial pad's whole window.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Redraws the dial pad.
 */
final class RefreshUpdater implements Runnable {

	final ITelMobileDialerGUI gui;

	RefreshUpdater(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		// The decor view is the window's top view, and invalidate must be called on the UI thread.
		gui.getWindow().getDecorView().invalidate();
	}
}
