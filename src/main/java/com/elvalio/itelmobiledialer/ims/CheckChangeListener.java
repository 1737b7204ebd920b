package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.HashSet;

/**
 * Keeps a history row's check in the fragment's selected numbers or groups. The adapter checks
 * and unchecks a reused row before it hands it this listener: a change the earlier listener hears
 * for a row that now shows another kind of conversation (or another group) is not its own.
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
