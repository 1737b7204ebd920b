package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * A click on a history row opens its chat (with the number, or the group with its members); in
 * selection mode it checks or unchecks the row instead.
 */
final class HistoryClickListener implements View.OnClickListener {
    final ImsHistoryAdapter adapter;
    final String groupId;
    final String number;

    HistoryClickListener(ImsHistoryAdapter adapter, long rowId, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        ImsHistoryFragment host = adapter.host;
        if (host.selectionMode) {
            ((HistoryViewHolder) ((View) view.getParent()).getTag()).selectBox.toggle();
            return;
        }
        Intent intent = new Intent(host.getActivity(), SendMessageActivity.class);
        if (groupId == null) {
            intent.putExtra("number", number);
        } else {
            intent.putExtra("groupid", groupId).putExtra("selectednumbers",
                    ContactStore.getInstance(host.getActivity()).getParticipants(groupId));
        }
        host.startActivity(intent);
    }
}
