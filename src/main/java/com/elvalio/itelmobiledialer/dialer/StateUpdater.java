package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows whether the dialer is registered; setStateFlag sets registered before posting it.
 */
final class StateUpdater implements Runnable {

	final ITelMobileDialerGUI gui;
	boolean registered;

	StateUpdater(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.setStatus(gui.getString(registered ? R.string.registered : R.string.registering));
	}
}
