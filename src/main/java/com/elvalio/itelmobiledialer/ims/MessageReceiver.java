package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Takes the registration state announced on the message action (the answer to the screen's
 * status request) to the status icon and text. Messages reach the list through its loader. A new
 * group's id opens its chat's input; a group chat shows its new name and members.
 */
final class MessageReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    MessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("registered")) {
            boolean registered = intent.getBooleanExtra("registered", false);
            activity.updateStatusIcon(registered);
            activity.showMessageStatus(activity.getString(registered ? R.string.registered : R.string.registering));
        }
        String group = intent.hasExtra("group") ? intent.getStringExtra("group") : intent.getStringExtra("groupcreated");
        if (intent.hasExtra("groupcreated") && SendMessageActivity.groupId == null
                && activity.getIntent().getBooleanExtra("create_group", false)) {
            SendMessageActivity.groupId = group;
            activity.getIntent().putExtra("groupid", group);
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(R.string.message_hint);
            activity.getSupportLoaderManager().getLoader(0).onContentChanged();
        }
        if (group != null && group.equals(SendMessageActivity.groupId) && activity.participants != null) {
            ContactStore store = ContactStore.getInstance(activity);
            activity.groupName = store.getGroupName(group);
            activity.nameView.setText(activity.groupName);
            activity.participants = store.getParticipants(group);
            activity.updateParticipantNames();
        }
    }
}
