package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the settings for the missing credentials (request 1); registration is renewed on return.
 */
final class CredentialYesListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	CredentialYesListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		ITelMobileDialerGUI.requestReconnect(gui);
		gui.startActivityForResult(new Intent(gui, SettingsActivity.class), 1);
	}
}
