/*
 * Closes the app when the user picks exit in the no-network dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Ends the app from the no-network dialog (12).
 */
final class NetworkExitListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	NetworkExitListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// The same call ExitConfirmListener makes for dialog 7.
		gui.finishApp();
	}
}
