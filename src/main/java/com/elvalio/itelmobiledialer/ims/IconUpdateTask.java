/*
 * Runnable that sets the registration status image to the drawable resource given at construction.
 * It touches a view, so it must run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows the registration icon (active or inactive).
 */
final class IconUpdateTask implements Runnable {
    final SendMessageActivity activity;
    final int icon;

    IconUpdateTask(SendMessageActivity activity, int icon) {
        this.activity = activity;
        this.icon = icon;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setImageResource(icon);
    }
}
