package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Leaves the credentials empty (dialog 13).
 */
final class CredentialNoListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	CredentialNoListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// Nothing more to do: the dialog closes by itself.
	}
}
