/*
 * Keeps the fragment's selection sets in step with the row checkboxes. Each listener is bound to
 * one row's group id, which is null for a one-to-one conversation.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.HashSet;

/**
 * Keeps a checked row's number or group selected; not a reused row's new group, or number for group.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter adapter;
    final String groupId;

    CheckChangeListener(ImsHistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        HistoryViewHolder holder = (HistoryViewHolder) ((View) button.getParent()).getTag();
        // Rows are reused: a listener made for group "g1" can fire on a row that now holds a
        // number (holder.groupId null), and then it changes nothing.
        if (groupId == null ? holder.groupId == null : groupId.equals(holder.groupId)) {
            HashSet<String> selected = groupId == null ? adapter.host.selectedNumbers : adapter.host.selectedGroups;
            // Number rows are keyed by the holder's current number, and group rows by the group
            // id.
            String key = groupId == null ? holder.number : groupId;
            if (checked) {
                selected.add(key);
            } else {
                selected.remove(key);
            }
        }
    }
}
