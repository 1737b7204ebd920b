/*
 * Dialog click handler that reads the typed number from the GUI and passes it to dialRoot with 1,
 * whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dials the typed number over VoIP (dialog 14).
 */
final class VoipRouteListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	VoipRouteListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		gui.dialRoot(gui.getNumber(), 1);
	}
}
