package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows whether the dialer is registered; setStateFlag sets enabled before posting it.
 */
final class StateUpdater implements Runnable {

	final ITelMobileDialerGUI gui;
	boolean enabled;

	StateUpdater(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.setStatus(gui.getString(enabled ? R.string.registered : R.string.registering));
	}
}
