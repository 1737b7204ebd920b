package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Leaves the credentials empty (dialog 13).
 */
final class CredentialCancelListener implements DialogInterface.OnCancelListener {

	final ITelMobileDialerGUI gui;

	CredentialCancelListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onCancel(final DialogInterface dialog) {
		// Nothing more to do: the dialog closes by itself.
	}
}
