/*
 * Binds rows of a message-history cursor into list items for the host fragment. Each row gets a
 * day header, a sender or group name, an avatar, its content or file-transfer state, and an unread
 * badge. The adapter keeps no state of its own and reads and writes fields on the host, including
 * the name and avatar caches it creates, the selection sets, the item count and the saved scroll
 * position. newView builds each view and its holder once, and bindView refills that holder each
 * time a row is shown. bindView may also ask the host's loader for more rows when the last counted
 * row is bound.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.EmoticonHolder;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment host;

    public ImsHistoryAdapter(ImsHistoryFragment host) {
        // Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
        // given to the adapter.
        super(host.getActivity(), null, false);
        this.host = host;
        // Each new adapter replaces the host's caches, so names and avatars found by an earlier
        // adapter are looked up again.
        host.contactNameCache = new HashMap<String, String>();
        host.avatarCache = new HashMap<String, Bitmap>();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = host.getInflater(host.inflaterContext);
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // list.
        View view = inflater.inflate(R.layout.ims_history_items, null);
        HistoryViewHolder viewHolder = new HistoryViewHolder();
        viewHolder.headerText = (TextView) view.findViewById(R.id.pcl_header);
        viewHolder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
        viewHolder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        viewHolder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        viewHolder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        viewHolder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        viewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        viewHolder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        viewHolder.notificationText = (TextView) view.findViewById(R.id.notification);
        viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        viewHolder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
        // bindView reads this holder back from the tag, so the child views are looked up only once
        // per created view.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();

        // Save first visible position and offset for scroll preservation
        host.firstVisiblePosition = host.listView.getFirstVisiblePosition();
        // Child 0 is the top visible view, and its top edge is negative when it is partly scrolled
        // off. It is saved with the position, and is 0 when the list has no children.
        View firstChild = host.listView.getChildAt(0);
        host.topOffset = (firstChild == null) ? 0 : firstChild.getTop();

        // Handle selection mode checkbox
        if (host.selectionMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
        }

        // Load more items if at end
        if (cursor.getPosition() == host.itemCount - 1 && !host.allLoaded) {
            // Loader 0 is restarted with the host as callbacks. The host's allLoaded flag stops
            // this once it is set.
            host.getLoaderManager().restartLoader(0, null, host);
        }

        // Extract data from cursor
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

        // Handle date headers (Today, Yesterday, etc.)
        int currentPosition = cursor.getPosition();
        // Days are compared as formatted day, month and year text, so two rows match by calendar
        // day in the default time zone, not by exact time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String currentDay = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previousDay = "";

        // For the first row moveToPosition(-1) returns false, so previousDay stays empty and that
        // row always gets a header.
        if (cursor.moveToPosition(currentPosition - 1)) {
            previousDay = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // The cursor is put back on the current row because bindView keeps reading it and the
        // adapter expects its position unchanged.
        cursor.moveToPosition(currentPosition);

        // Example: rows at 18:00 and 10:00 on the same day share the first row's header. The next
        // row, from the day before, shows a new one.
        boolean showDateHeader = previousDay.equalsIgnoreCase("") || !currentDay.equalsIgnoreCase(previousDay);

        if (showDateHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            DateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
            String dateLabel = dayFormat.format(date);
            // Today and yesterday are found by comparing formatted strings. Yesterday is the
            // moment 86400000 ms (24 hours) before now, formatted the same way.
            if (dateLabel.equals(dayFormat.format(new Date()))) {
                dateLabel = host.getString(R.string.today);
            } else if (dateLabel.equals(dayFormat.format(new Date(System.currentTimeMillis() - 86400000L)))) {
                dateLabel = host.getString(R.string.yesterday);
            }
            holder.headerText.setText(dateLabel);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        holder.number = number;
        holder.groupId = groupId;

        // Selection state
        if (host.selectedNumbers.contains(number) || host.selectedGroups.contains(groupId)) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }

        // Time display
        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

        // Direction icon
        if (messageType == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }

        // Contact name lookup with cache
        String cachedName;
        // containsKey is used instead of a null check, so a number with no contact name is cached
        // as null and not queried again.
        if (!host.contactNameCache.containsKey(number)) {
            cachedName = ContactUtils.getContactName(host.getActivity(), number);
            host.contactNameCache.put(number, cachedName);
        } else {
            cachedName = host.contactNameCache.get(number);
        }

        // Display name or group name
        if (groupId != null) {
            holder.nameText.setText(ContactStore.getInstance(host.getActivity()).getGroupName(groupId));
            holder.numberText.setText(ContactStore.getInstance(host.getActivity()).getParticipants(groupId).length + " Participants");
        } else if (cachedName == null || cachedName.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(host.getString(R.string.unknown));
        } else {
            holder.nameText.setText(cachedName);
            holder.numberText.setText(number);
        }

        // Avatar loading with cache
        Bitmap avatar;
        // Avatars are cached by number the same way, including null for numbers without a picture,
        // and are loaded at 96 by 96.
        if (!host.avatarCache.containsKey(number)) {
            avatar = ProfilePictureManager.loadContactAvatar(context, number, 96, 96);
            host.avatarCache.put(number, avatar);
        } else {
            avatar = host.avatarCache.get(number);
        }

        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (avatar == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(avatar);
        }

        // Message content / file transfer status
        TextView statusText = holder.durationText;
        // Content with the file prefix is a file transfer, and its status text is chosen by
        // direction and delivery code. Outgoing: 200 succeeded, 404 failed, anything else ongoing.
        // Incoming: 200, 1000 and 404 give succeeded, ongoing and failed, and other codes leave
        // the text as it was.
        if (content.startsWith("[file]:")) {
            if (messageType == 0) {
                if (deliveryStatus == 200) {
                    statusText.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    statusText.setText(R.string.ft_sending_failed);
                } else {
                    statusText.setText(R.string.ft_sending_ongoing);
                }
            } else if (messageType == 1) {
                if (deliveryStatus == 200) {
                    statusText.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    statusText.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    statusText.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            statusText.setText(EmoticonHolder.applyEmoticons(host.getActivity(), content));
        }

        // Unread badge
        int unreadCount = 0;
        // One-to-one rows count unread messages by number, and group rows count them by group id.
        if (groupId == null) {
            unreadCount = ContactStore.getInstance(host.getActivity()).getUnreadCount(number);
        } else {
            unreadCount = ContactStore.getInstance(host.getActivity()).getGroupUnreadCount(groupId);
        }

        if (unreadCount > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(unreadCount));
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }

        // Click listener for content layout
        holder.contentLayout.setOnClickListener(new HistoryClickListener(this, rowId, groupId, number));
        // Checkbox listener
        holder.selectBox.setOnCheckedChangeListener(new CheckChangeListener(this, groupId));
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
