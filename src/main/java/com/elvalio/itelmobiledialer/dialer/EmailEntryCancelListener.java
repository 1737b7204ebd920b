/*
 * Removes dialog 104 when the user backs out of it, so that the next showDialog(104) builds the
 * entry dialog anew.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Drops the cancelled address entry (dialog 104).
 */
final class EmailEntryCancelListener implements DialogInterface.OnCancelListener {

	final InviteFriendsActivity act;

	EmailEntryCancelListener(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onCancel(final DialogInterface dialog) {
		// Removing, not only dismissing, keeps the activity from reusing this dialog instance
		// later.
		act.removeDialog(104);
	}
}
