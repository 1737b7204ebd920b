/*
 * List adapter for the top-up log, built on SectionCursorAdapter, which mixes header rows in with
 * cursor rows. getView binds view type 0 to a log row showing the contact name or number, the
 * time, a status icon, the contact photo and the amount. Any other type is bound to a header whose
 * text comes from headers. refreshCursor swaps in a new cursor sectioned by date and tells the
 * list to redraw.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends SectionCursorAdapter {

	final TopUpLogReportActivity activity;

	public TopUpLogAdapter(TopUpLogReportActivity activity, String column) {
		super(null, column);
		this.activity = activity;
	}

	/**
	 * Always sections by the "date" column, whatever column the constructor was given.
	 */
	public final void refreshCursor(Cursor cursor) {
		super.setCursor(cursor, "date");
		notifyDataSetChanged();
	}

	/**
	 * Reuses the holder kept in the view's tag. If a recycled view was made for the other type,
	 * the holder's view references are looked up again.
	 */
	public final View getView(int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);

		LogViewHolder h;

		// With an empty cursor nothing is bound, and the passed view, which may be null, is
		// returned unchanged.
		if (cursor.getCount() > 0) {
			if (type == 0) {

				if (v == null) {
					v = activity.getLayoutInflater().inflate(
							R.layout.mtu_log_items, null);
					h = new LogViewHolder();
					h.viewType = type;
					h.nameText = (TextView) v.findViewById(R.id.pcl_name);
					h.statusIcon = (ImageView) v.findViewById(R.id.pcl_type);
					h.numberText = (TextView) v.findViewById(R.id.pcl_number);
					h.timeText = (TextView) v.findViewById(R.id.pcl_time);
					h.contactImage = (ImageView) v.findViewById(R.id.contact_image);
					h.amountText = (TextView) v.findViewById(R.id.pcl_duration);
					v.setTag(h);
				} else {
					h = (LogViewHolder) v.getTag();
					if (h.viewType != type) {
						h.viewType = type;
						h.nameText = (TextView) v.findViewById(R.id.pcl_name);
						h.statusIcon = (ImageView) v.findViewById(R.id.pcl_type);
						h.numberText = (TextView) v.findViewById(R.id.pcl_number);
						h.timeText = (TextView) v.findViewById(R.id.pcl_time);
						h.contactImage = (ImageView) v.findViewById(R.id.contact_image);
						h.amountText = (TextView) v.findViewById(R.id.pcl_duration);
					}
				}

				// skip the header rows that come before this position
				cursor.moveToPosition(position - positionOffsets.get(position));

				// For position 5 with two headers above it, positionOffsets gives 2, so the cursor
				// is on row 3 when these columns are read.
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long time = cursor.getLong(cursor.getColumnIndex("date"));

				String name = ContactUtils.getContactName(activity, number);

				// A missing or empty contact name puts the number in the name line and the unknown
				// label in the number line.
				if (name == null || name.equals("")) {
					h.nameText.setText(number);
					h.numberText.setText(R.string.unknown);
				} else {
					h.nameText.setText(name);
					h.numberText.setText(number);
				}
				// Only the time of day is shown, in the locale's short style.
				DateFormat datetime = DateFormat.getTimeInstance(DateFormat.SHORT);
				h.timeText.setText(datetime.format(new Date(time)));

				// Status 1 shows the success icon, 0 the failure icon, and any other value the
				// pending icon.
				if (status == 1) {
					h.statusIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				} else if (status == 0) {
					h.statusIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				} else {
					h.statusIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				}

				// Falls back to the no-image drawable when the contact has no photo URI.
				Uri uri = ContactUtils.getContactPhotoUri(activity, number);
				if (uri == null) {
					h.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				} else {
					h.contactImage.setImageURI(uri);
				}
				// The amount string is appended directly to the amount label, with no separator
				// added here.
				h.amountText.setText(activity.getString(R.string.amount) + amount);

				// The row's _id is stored in the holder, which ties the view to its database row.
				h.id = cursor.getLong(cursor.getColumnIndex("_id"));

			} else {

				if (v == null) {
					v = activity.getLayoutInflater().inflate(
							R.layout.mtu_log_header, null);
					h = new LogViewHolder();
					h.viewType = type;
					h.timeText = (TextView) v.findViewById(R.id.pcl_header);
					v.setTag(h);
				} else {
					h = (LogViewHolder) v.getTag();
					if (h.viewType != type) {
						h.viewType = type;
						h.timeText = (TextView) v.findViewById(R.id.pcl_header);
					}
				}
				// Header text is looked up by list position, not by cursor row.
				h.timeText.setText(headers.get(position));
			}
		}

		return v;
	}
}
