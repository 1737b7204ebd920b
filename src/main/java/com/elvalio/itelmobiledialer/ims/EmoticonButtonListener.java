/*
 * Passes the pressed view to SendMessageActivity.togglePanel, which the file button also calls
 * with its own view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the emoticon pad.
 */
final class EmoticonButtonListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonButtonListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePanel(activity, view);
    }
}
