/*
 * Runnable that writes the text given at construction into the invite screen's info view each time
 * it is run.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Sets the invite tab's status text.
 */
final class StatusTextUpdater implements Runnable {

	final InviteFriendsActivity act;
	/**
	 * This is fixed at construction, so every run writes the same text.
	 */
	final String text;

	StatusTextUpdater(final InviteFriendsActivity act, final String text) {
		this.act = act;
		this.text = text;
	}

	public final void run() {
		((TextView) act.findViewById(R.id.info)).setText(text);
	}
}
