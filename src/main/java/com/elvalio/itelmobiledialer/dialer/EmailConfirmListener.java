package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Opens the mail invite to the selected contacts (dialog 102).
 */
final class EmailConfirmListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity act;

	EmailConfirmListener(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		InviteFriendsActivity.sendEmailInvites(act, act.selectedIds);
	}
}
