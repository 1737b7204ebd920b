/*
 * Click handler that passes the activity and the clicked button to the activity's static
 * togglePanel, where the showing and hiding happen.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the sound recorder.
 */
final class SoundButtonListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SoundButtonListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePanel(activity, view);
    }
}
