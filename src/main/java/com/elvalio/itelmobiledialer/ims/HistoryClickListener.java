package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Opens a history row's chat (a number's, or a group's with its members), or checks the row.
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
        } else {
            Intent intent = new Intent(host.getActivity(), SendMessageActivity.class).putExtra("groupid", groupId);
            host.startActivity(groupId == null ? intent.putExtra("number", number) : intent.putExtra(
                    "selectednumbers", ContactStore.getInstance(host.getActivity()).getParticipants(groupId)));
        }
    }
}
