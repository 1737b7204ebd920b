/*
 * Removes dialog 103 when the user backs out of it, so that the next showDialog(103) builds the
 * entry dialog anew.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Drops the cancelled number entry (dialog 103).
 */
final class NumberEntryCancelListener implements DialogInterface.OnCancelListener {

	final InviteFriendsActivity act;

	NumberEntryCancelListener(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onCancel(final DialogInterface dialog) {
		// Removing, not only dismissing, keeps the activity from reusing this dialog instance
		// later.
		act.removeDialog(103);
	}
}
