package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A cursor's rows with a header row before each run of rows on the same day of a date column
 * (milliseconds). Type 0 is a row, 1 a header.
 */
abstract class SectionCursorAdapter extends BaseAdapter {

	Cursor cursor;
	/** For each list position, the number of headers up to it. */
	final ArrayList<Integer> positionOffsets = new ArrayList<Integer>();
	/** The header text at each header's list position. */
	final HashMap<Integer, CharSequence> headers = new HashMap<Integer, CharSequence>();

	SectionCursorAdapter(final Cursor cursor, final String column) {
		setCursor(cursor, column);
	}

	void setCursor(final Cursor cursor, final String column) {
		if (this.cursor != null && this.cursor != cursor) {
			this.cursor.close();
		}
		this.cursor = cursor;
		positionOffsets.clear();
		headers.clear();
		if (cursor == null) {
			return;
		}
		final DateFormat format = DateFormat.getDateInstance();
		final int index = cursor.getColumnIndex(column);
		String last = null;
		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			final String section = format.format(new Date(cursor.getLong(index)));
			if (!section.equals(last)) {
				headers.put(positionOffsets.size(), section);
				positionOffsets.add(headers.size());
				last = section;
			}
			positionOffsets.add(headers.size());
		}
	}

	public int getCount() {
		return positionOffsets.size();
	}

	public Object getItem(final int position) {
		return headers.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		return headers.containsKey(position) ? 1 : 0;
	}
}
