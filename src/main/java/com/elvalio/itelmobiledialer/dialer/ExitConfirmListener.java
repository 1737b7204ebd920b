package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Ends the app once the user confirms the exit (dialog 7).
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	ExitConfirmListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		gui.finishApp();
	}
}
