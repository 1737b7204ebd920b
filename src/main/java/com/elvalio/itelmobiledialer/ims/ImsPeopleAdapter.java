/*
 * Binds contact rows from a cursor into a selectable list for the people-selection activity. Each
 * row shows a name or number, a presence note and icon, an avatar, an unread count and a checkbox.
 * The adapter owns the list of selected numbers: bindView reads it to set checkboxes, the
 * selection listeners it creates are handed this adapter, and getSelectedNumbers gives it to
 * callers. Avatar loading is passed to the activity's avatar loader, with a reload flag for
 * numbers in the activity's static refresh set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.EmoticonHolder;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;

final class ImsPeopleAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Numbers whose rows are checked; bindView tests each row's number against this list.
     */
    ArrayList selectedNumbers = null;
    final IMSPeopleSelectionActivity activity;

    public ImsPeopleAdapter(IMSPeopleSelectionActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        selectedNumbers = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactViewHolder viewHolder = new ContactViewHolder();
        viewHolder.nameText = (TextView) view.findViewById(R.id.name);
        viewHolder.stateIcon = (ImageView) view.findViewById(R.id.state);
        viewHolder.statusText = (TextView) view.findViewById(R.id.status);
        viewHolder.notificationText = (TextView) view.findViewById(R.id.notification);
        viewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // A null or empty name falls back to showing the number.
        if (name != null && !name.equals("")) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText(number);
        }

        holder.statusText.setText(EmoticonHolder.applyEmoticons(context, presenceNote));

        // Presence state icon
        if (presenceState == 1) {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_online);
        } else if (presenceState == 3) {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_away);
        } else if (presenceState == 2) {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_offline);
        }

        // Avatar loading
        if (IMSPeopleSelectionActivity.refreshNumbers.contains(number)) {
            activity.avatarLoader.loadAvatar(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.refreshNumbers.remove(number);
        } else {
            activity.avatarLoader.loadAvatar(number, holder.contactImage, false);
        }

        // Unread badge
        int unreadCount = ContactStore.getInstance(activity).getUnreadCount(number);
        if (unreadCount > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(unreadCount));
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }

        // Both listeners are made on each bind, so they refer to this row's holder and number, not
        // those of a recycled view's earlier row.
        view.setOnClickListener(new RowClickListener(this, holder));
        holder.checkBox.setOnCheckedChangeListener(new SelectionListener(this, number));

        // Checkbox state
        if (selectedNumbers.contains(number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see its current selection and
     * any change they make to it.
     */
    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }
}
