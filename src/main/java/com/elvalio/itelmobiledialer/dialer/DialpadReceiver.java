package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the engine's state to the dial pad: the registration result, a new rate for the typed
 * number, or a switch that can't be reached (unregistered, and dialog 12).
 */
final class DialpadReceiver extends BroadcastReceiver {

	final ITelMobileDialerGUI gui;

	DialpadReceiver(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onReceive(final Context context, final Intent intent) {
		if (intent.hasExtra("registered")) {
			gui.setStateFlag(intent.getBooleanExtra("registered", false));
		}
		if (intent.hasExtra("rate")) {
			ITelMobileDialerGUI.updateRateFromRoot(gui);
		}
		if (intent.hasExtra("nonetwork")) {
			gui.setStateFlag(false);
			gui.showDialog(12);
		}
	}
}
