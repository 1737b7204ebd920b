/*
 * Copies pendingText, which the message list's long press sets, to the clipboard and closes the
 * options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the chosen message's text to the clipboard.
 */
final class CopyClickListener implements View.OnClickListener {
    final ItemOptionsPopup popup;

    CopyClickListener(ItemOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The raw stored content is copied, so a file message yields text such as
        // "[file]:/sdcard/a.jpg".
        clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.pendingText));
        popup.dismiss();
    }
}
