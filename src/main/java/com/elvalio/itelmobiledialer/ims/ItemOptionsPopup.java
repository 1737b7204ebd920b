/*
 * Popup with copy, delete and forward buttons for a chat message. Each button's listener gets this
 * popup, so it can reach the context, the contact store and dismiss.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

public final class ItemOptionsPopup extends PopupWindow {
    public Context context;
    ContactStore store;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;
    public View contentView;

    public ItemOptionsPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(contentView);
        // Store used by the delete listener to remove messages.
        store = ContactStore.getInstance(this.context);

        copyButton = (Button) contentView.findViewById(R.id.im_popup_me_copy_textview);
        deleteButton = (Button) contentView.findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = (Button) contentView.findViewById(R.id.im_popup_me_forward_textview);

        // Sized to its content, focusable, and closed by outside touches. The background drawable
        // is set because PopupWindow handles outside touches only when it has a background.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        copyButton.setOnClickListener(new CopyClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
    }
}
