/*
 * A Runnable that puts the given registration status into the activity's info text view; because
 * it touches a view, it belongs on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows the registration status text.
 */
final class StatusUpdateTask implements Runnable {
    final SendMessageActivity activity;
    final String status;

    StatusUpdateTask(SendMessageActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(status);
    }
}
