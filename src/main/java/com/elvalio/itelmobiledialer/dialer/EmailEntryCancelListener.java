package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Drops the address entry (dialog 104) when it is cancelled, so that it opens empty next time.
 */
final class EmailEntryCancelListener implements DialogInterface.OnCancelListener {

	final InviteFriendsActivity act;

	EmailEntryCancelListener(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onCancel(final DialogInterface dialog) {
		act.removeDialog(104);
	}
}
