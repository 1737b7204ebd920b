/*
 * Row click handler for the conversation history. In selection mode it flips the row's checkbox;
 * otherwise it opens the conversation in SendMessageActivity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Opens a row's chat, or in selection mode checks the row.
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
        // Toggling changes the checked state, which fires the checkbox's checked-change listener.
        // The parent's tag must be its HistoryViewHolder.
        if (host.selectionMode) {
            ((HistoryViewHolder) ((View) view.getParent()).getTag()).selectBox.toggle();
        } else {
            Intent intent = new Intent(host.getActivity(), SendMessageActivity.class).putExtra("groupid", groupId);
            // One-to-one chats get "number" and group chats get "selectednumbers", the
            // participants read from ContactStore. "groupid" is set either way and is null for
            // one-to-one chats.
            host.startActivity(groupId == null ? intent.putExtra("number", number) : intent.putExtra(
                    "selectednumbers", ContactStore.getInstance(host.getActivity()).getParticipants(groupId)));
        }
    }
}
