package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.HashSet;

/**
 * Keeps a checked history row's number or group selected. A reused row is checked before this
 * listener is replaced: a row now showing another group, or a number for a group, is not its own.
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
        if (groupId == null ? holder.groupId == null : groupId.equals(holder.groupId)) {
            HashSet<String> selected = groupId == null ? adapter.host.selectedNumbers : adapter.host.selectedGroups;
            String key = groupId == null ? holder.number : groupId;
            if (checked) {
                selected.add(key);
            } else {
                selected.remove(key);
            }
        }
    }
}
