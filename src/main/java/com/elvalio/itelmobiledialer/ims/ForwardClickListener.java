package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the chosen message: once the popup closes, the screen picks a contact and opens a chat
 * composed with the text.
 */
final class ForwardClickListener implements View.OnClickListener {
    final ItemOptionsPopup popup;

    ForwardClickListener(ItemOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.composeText = SendMessageActivity.pendingText;
        SendMessageActivity.pickContactPending = true;
        popup.dismiss();
    }
}
