package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A click on the chat's header lists the members of a group chat.
 */
final class ContactInfoListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (SendMessageActivity.isGroupChat) {
            SendMessageActivity.showMembersDialog(activity, activity.participants);
        }
    }
}
