/*
 * Deletes the message whose id the send screen last stored, using the popup's contact store. It
 * then confirms with a short toast and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class DeleteClickListener implements View.OnClickListener {
    final ItemOptionsPopup popup;

    DeleteClickListener(ItemOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        // Group chats delete by group id, while one-to-one chats pass the stored pending text with
        // the id.
        if (SendMessageActivity.isGroupChat) {
            popup.store.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.pendingId);
        } else {
            popup.store.deleteMessage(SendMessageActivity.pendingText, SendMessageActivity.pendingId);
        }
        Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        popup.dismiss();
    }
}
