package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dials nothing when the route choice is cancelled (dialog 14).
 */
final class RouteCancelListener implements DialogInterface.OnCancelListener {

	final ITelMobileDialerGUI gui;

	RouteCancelListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onCancel(final DialogInterface dialog) {
		// Nothing more to do: the dialog closes by itself.
	}
}
