package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Drops the address entry (dialog 104) on its cancel button.
 */
final class EmailEntryDismissListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity act;

	EmailEntryDismissListener(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		act.removeDialog(104);
	}
}
