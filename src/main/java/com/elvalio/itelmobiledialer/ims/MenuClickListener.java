/*
 * Click handler that forwards to the activity's toggleOptions, whichever view was clicked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the group options.
 */
final class MenuClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    MenuClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptions();
    }
}
