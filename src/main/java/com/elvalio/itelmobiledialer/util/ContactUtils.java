package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Looks numbers up in the system contacts provider.
 */
public final class ContactUtils {

	private ContactUtils() {
	}

	/**
	 * The first column of the first row, or null with no row (or no contacts provider).
	 */
	private static String first(final Context context, final Uri uri, final String column,
			final String selection, final String[] args) {
		final Cursor cursor = context.getContentResolver().query(uri, new String[] { column },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		final String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	private static Uri contactUri(final Context context, final String number) {
		final String id = first(context, Phone.CONTENT_URI, Phone.CONTACT_ID, Phone.NUMBER
				+ " = ?", new String[] { number });
		return id == null ? null : ContentUris.withAppendedId(Contacts.CONTENT_URI,
				Long.parseLong(id));
	}

	/**
	 * The name of the contact with this number, or null when none has it.
	 */
	public static String getContactName(final Context context, final String number) {
		final Uri contact = contactUri(context, number);
		return contact == null ? null : first(context, contact, Contacts.DISPLAY_NAME, null, null);
	}

	/**
	 * The photo of the contact with this number, or null when there is none.
	 */
	public static Uri getContactPhotoUri(final Context context, final String number) {
		final Uri contact = contactUri(context, number);
		return contact == null || first(context, contact, Contacts.PHOTO_ID, null, null) == null
				? null : Uri.withAppendedPath(contact, Contacts.Photo.CONTENT_DIRECTORY);
	}
}
