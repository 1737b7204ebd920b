/*
 * Starts registration again when the user picks the connect button in the no-network dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Registers again from the no-network dialog (12).
 */
final class NetworkConnectListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	NetworkConnectListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// reconnect runs on the dial pad that showed dialog 12 after DialpadReceiver got
		// "nonetwork".
		gui.reconnect();
	}
}
