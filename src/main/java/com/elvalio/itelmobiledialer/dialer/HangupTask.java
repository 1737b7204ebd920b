/*
 * Hangs up the current call from the dial pad.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Ends the current call.
 */
final class HangupTask implements Runnable {

	final ITelMobileDialerGUI gui;

	HangupTask(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	/**
	 * The dial pad runs as a tab of RootActivity, so its parent is the activity whose endCall asks
	 * SIPProvider to hang up.
	 */
	public final void run() {
		((RootActivity) gui.getParent()).endCall();
	}
}
