/*
 * Sends the typed text on any keyboard action, whatever its action id or key event.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key sends the typed text.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    EditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        SendMessageActivity.sendTextMessage(activity);
        // Returning true marks the action as handled, so the keyboard's default handling does not
        // run.
        return true;
    }
}
