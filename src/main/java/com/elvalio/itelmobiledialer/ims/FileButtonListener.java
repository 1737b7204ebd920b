/*
 * Hands the pressed file button to togglePanel; the emoticon button calls the same method with its
 * own view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the attachment panel.
 */
final class FileButtonListener implements View.OnClickListener {
    final SendMessageActivity activity;

    FileButtonListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePanel(activity, view);
    }
}
