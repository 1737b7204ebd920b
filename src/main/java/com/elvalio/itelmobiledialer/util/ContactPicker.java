package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
		final ContentResolver resolver = activity.getContentResolver();
		final Cursor cursor = resolver.query(contact, new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor.moveToFirst()) {
			result.add(cursor.getString(1));
			final Cursor phones = resolver.query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?",
					new String[] { cursor.getString(0) }, null);
			while (phones.moveToNext()) {
				result.add(phones.getString(0));
			}
			phones.close();
		}
		cursor.close();
		return result;
	}
}
