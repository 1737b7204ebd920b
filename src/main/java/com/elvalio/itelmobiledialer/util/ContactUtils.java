package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Looks up the contact that holds a number: its name and photo.
 */
public final class ContactUtils {

	/** The contact holding this number, or null. */
	private static Uri findContact(final Context context, final String number) {
		final Cursor cursor = number == null ? null : context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID }, Phone.NUMBER + " = ?", new String[] { number }, null);
		if (cursor == null) {
			return null;
		}
		final Uri contact = cursor.moveToFirst()
				? ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0)) : null;
		cursor.close();
		return contact;
	}

	public static String getContactName(final Context context, final String number) {
		final Uri contact = findContact(context, number);
		if (contact == null) {
			return null;
		}
		final Cursor cursor = context.getContentResolver().query(contact,
				new String[] { Contacts.DISPLAY_NAME }, null, null, null);
		final String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}

	public static Bitmap getContactPhoto(final Context context, final String number) {
		final Uri contact = findContact(context, number);
		return contact == null ? null : BitmapFactory.decodeStream(
				Contacts.openContactPhotoInputStream(context.getContentResolver(), contact));
	}

	public static Uri getContactPhotoUri(final Context context, final String number) {
		final Uri contact = findContact(context, number);
		return contact == null ? null : Uri.withAppendedPath(contact, Contacts.Photo.CONTENT_DIRECTORY);
	}
}
