package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Looks numbers up in the phone's contacts.
 */
public final class ContactUtils {

	/**
	 * The name of the contact with the number, or null when there is none.
	 */
	public static String getContactName(final Context context, final String number) {
		if (number == null || number.length() == 0) {
			return null;
		}
		final Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		final String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}
}
