/*
 * Queries the picked contact's id and display name, then appends that contact's phone numbers,
 * looked up by id through ContactUtils.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact: the name at index 0, then its numbers.
 */
public final class ContactPicker {

	private static final ContactPicker instance = new ContactPicker();

	public static ContactPicker getInstance() {
		return instance;
	}

	public List<String> pick(final Activity activity, final Uri contact) {
		final List<String> result = new ArrayList<String>();
		// The projection order fixes the indexes: 0 is the id, 1 the display name.
		final Cursor cursor = activity.getContentResolver().query(contact, new String[] {
				Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		// With no row, the result is an empty list.
		if (cursor.moveToFirst()) {
			result.add(cursor.getString(1));
			result.addAll(ContactUtils.getPhoneNumbers(activity, cursor.getString(0)));
		}
		cursor.close();
		return result;
	}
}
