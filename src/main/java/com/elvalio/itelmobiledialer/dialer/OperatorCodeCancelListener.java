package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Leaves the operator code as it is (dialog 3).
 */
final class OperatorCodeCancelListener implements DialogInterface.OnCancelListener {

	final ITelMobileDialerGUI gui;

	OperatorCodeCancelListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onCancel(final DialogInterface dialog) {
		// Nothing more to do: the dialog closes by itself.
	}
}
