package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Leaves the group ("leavegroup" with its id) and closes the chat.
 */
final class LeaveChatListener implements View.OnClickListener {
    final SendMessageActivity activity;

    LeaveChatListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.sendDialerExtra(activity, "leavegroup", SendMessageActivity.groupId);
        activity.finish();
    }
}
