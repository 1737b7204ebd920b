package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Takes the registration state announced on the message action (the answer to the screen's
 * status request) to the status icon and text. Messages reach the list through its loader.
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
    }
}
