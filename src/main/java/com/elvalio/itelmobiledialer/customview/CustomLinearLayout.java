package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The side index beside the contact list: the list's sections, one letter each, top to bottom in
 * equal shares of the height.
 */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * One section per first letter of the column, in the cursor's order: {letter, position of its
	 * first row}. Names that start with no letter share "#". The cursor is left before its first row.
	 */
	public static ArrayList buildSections(final Cursor cursor, final String columnName) {
		final ArrayList<Object[]> sections = new ArrayList<Object[]>();
		final int column = cursor.getColumnIndex(columnName);
		String last = null;
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			final String name = cursor.getString(column);
			String letter = name.substring(0, 1).toUpperCase(Locale.getDefault());
			if (!Character.isLetter(name.charAt(0))) {
				letter = "#";
			}
			if (!letter.equals(last)) {
				sections.add(new Object[] { letter, cursor.getPosition() });
				last = letter;
			}
		}
		cursor.moveToPosition(-1);
		return sections;
	}

	public void setSections(final ArrayList sections) {
		removeAllViews();
		for (final Object section : sections) {
			final TextView letter = new TextView(getContext());
			letter.setText((String) ((Object[]) section)[0]);
			letter.setGravity(Gravity.CENTER);
			addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
