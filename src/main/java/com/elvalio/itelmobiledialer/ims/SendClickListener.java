/*
 * Handler for the send button; all the work is left to the activity's static sendTextMessage,
 * which is given the activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed text.
 */
final class SendClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.sendTextMessage(activity);
    }
}
