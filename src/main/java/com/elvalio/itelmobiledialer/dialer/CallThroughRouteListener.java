/*
 * Dialog button listener that dials the dial pad's number as a call-through via the root activity,
 * whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dials the typed number as a call-through (dialog 14).
 */
final class CallThroughRouteListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	CallThroughRouteListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		gui.dialRoot(gui.getNumber(), RootActivity.CALL_THROUGH);
	}
}
