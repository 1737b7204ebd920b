package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * With file transfer on, the send button shows while there is text and the sound button while
 * there is none.
 */
final class InputTextWatcher implements TextWatcher {
    final SendMessageActivity activity;

    InputTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable text) {
        activity.sendButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        activity.soundButton.setVisibility(text.length() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
