/*
 * Binds the rows of a conversation cursor to message views. messagetype 0 is drawn as sent and any
 * other type as received. Content that starts with "[file]:" becomes a file name with a thumbnail,
 * and other text goes through EmoticonHolder. The footer joins the time with the delivery status
 * on sent rows, or with the sender on received group rows. A long press stores the row in
 * SendMessageActivity's static fields and opens the activity's options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonHolder;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The conversation's rows: sent ones on the right with their delivery status, received ones on
 * the left; texts with emoticons, files with a thumbnail. A long press opens the row's options.
 */
final class MessageAdapter extends CursorAdapter implements AdapterView.OnItemLongClickListener {
    final SendMessageActivity activity;

    MessageAdapter(SendMessageActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        // activity.messageList must exist before this constructor runs, because the long-click
        // handler is registered on it here.
        activity.messageList.setOnItemLongClickListener(this);
    }

    /** The replaced cursor is closed. */
    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // The returned cursor is already closed, so callers must not read it.
        Cursor old = super.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
        return old;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ims_message_item, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        ((LinearLayout) view).setGravity(type == 0 ? Gravity.RIGHT : Gravity.LEFT);
        TextView text = (TextView) view.findViewById(R.id.message_text);
        text.setBackgroundColor(type == 0 ? 0xFFDCF8C6 : 0xFFEEEEEE);
        ImageView image = (ImageView) view.findViewById(R.id.message_image);
        if (content.startsWith("[file]:")) {
            // "[file]:" is 7 characters, so "[file]:/sdcard/a.JPG" gives the path "/sdcard/a.JPG"
            // and the shown name "a.JPG".
            String path = content.substring(7);
            text.setText(new File(path).getName());
            image.setVisibility(View.VISIBLE);
            image.getLayoutParams().width = image.getLayoutParams().height = activity.dimension;
            // matches needs the whole path to fit, and (?i) ignores case, so "a.JPG" loads the
            // image while "a.jpg.txt" gets the file placeholder.
            if (path.matches("(?i).*\\.(jpe?g|png)")) {
                activity.imageLoader.loadImage(path, image);
            } else {
                image.setImageBitmap(path.matches("(?i).*\\.(mp4|3gp)") ? activity.videoPlaceholder : activity.filePlaceholder);
            }
        } else {
            text.setText(EmoticonHolder.applyEmoticons(activity, content));
            // Rows are recycled, so a text row must hide any image left visible by an earlier file
            // row.
            image.setVisibility(View.GONE);
        }
        String info = DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
        if (type == 0) {
            // Delivery status 200 reads as successful, 0 as ongoing, and any other value as
            // failed.
            info += "  " + activity.getString(status == 200 ? R.string.ft_sending_successful
                    : status == 0 ? R.string.ft_sending_ongoing : R.string.ft_sending_failed);
        } else if (type == 1 && SendMessageActivity.isGroupChat) {
            String from = cursor.getString(cursor.getColumnIndex("number"));
            info = (activity.nameCache.containsKey(from) ? activity.nameCache.get(from) : from) + "  " + info;
        }
        ((TextView) view.findViewById(R.id.message_info)).setText(info);
    }

    /** Keeps the row's text and id for the options, shown above the row (below without room). */
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) getItem(position);
        SendMessageActivity.pendingText = cursor.getString(cursor.getColumnIndex("messagecontent"));
        SendMessageActivity.pendingId = id;
        Rect rect = SendMessageActivity.getRectOnScreen(view);
        // Example: a row whose top is 40, with an offset of -120, gives y = -80. With a margin of
        // 20, that is below the margin, so the popup goes to the row's bottom plus 20.
        int y = rect.top + activity.popupOffsetY;
        activity.optionsPopup.showAtLocation(view, Gravity.NO_GRAVITY, rect.centerX() + activity.popupOffsetX,
                y < activity.popupMargin ? rect.bottom + activity.popupMargin : y);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
