package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Sends the SMS invites to the selected contacts (dialog 101).
 */
final class SmsConfirmListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity act;

	SmsConfirmListener(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		InviteFriendsActivity.sendSmsInvites(act, act.selectedIds);
	}
}
