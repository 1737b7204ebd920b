package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Takes the ticked contacts as the activity's selectedIds and shows a fresh invite dialog for them
 * (101 SMS, 102 e-mail).
 */
final class InviteActionListener implements View.OnClickListener {

	final InviteFriendsActivity act;
	final ListView list;
	final int dialogId;

	InviteActionListener(final InviteFriendsActivity act, final ListView list, final int dialogId) {
		this.act = act;
		this.list = list;
		this.dialogId = dialogId;
	}

	public final void onClick(final View view) {
		final long[] ids = list.getCheckedItemIds();
		final ArrayList selected = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			selected.add(Long.valueOf(ids[i]));
		}
		act.selectedIds = selected;
		act.removeDialog(dialogId);
		act.showDialog(dialogId);
	}
}
