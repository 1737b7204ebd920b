package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads and marks contacts of the system contacts provider.
 */
public final class ContactUtils {

	private ContactUtils() {
	}

	private static Uri contactUri(final long contactId) {
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	}

	/**
	 * Whether the contact is starred. A contact id that is not a number throws.
	 */
	public static boolean isFavourite(final Context context, final String contactId) {
		final Cursor cursor = context.getContentResolver().query(
				contactUri(Long.parseLong(contactId)), new String[] { Contacts.STARRED },
				null, null, null);
		final boolean starred = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return starred;
	}

	/**
	 * Stars or unstars the contact in the provider.
	 */
	public static void setFavourite(final Context context, final long contactId,
			final boolean favourite) {
		final ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, favourite ? 1 : 0);
		context.getContentResolver().update(contactUri(contactId), values, null, null);
	}

	/**
	 * The contact's phone numbers as the provider holds them.
	 */
	public static ArrayList<String> getPhoneNumbers(final Context context, final String contactId) {
		final ArrayList<String> numbers = new ArrayList<String>();
		final Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	/**
	 * The contact's photo, or null when it has none.
	 */
	public static Uri getPhotoUri(final Context context, final long contactId) {
		final Cursor cursor = context.getContentResolver().query(contactUri(contactId),
				new String[] { Contacts.PHOTO_ID }, null, null, null);
		final boolean hasPhoto = cursor.moveToFirst() && !cursor.isNull(0);
		cursor.close();
		return hasPhoto ? Uri.withAppendedPath(contactUri(contactId),
				Contacts.Photo.CONTENT_DIRECTORY) : null;
	}

	private static Bitmap decode(final InputStream in) {
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	/**
	 * The contact's photo, the large one where there is one, or null.
	 */
	public static Bitmap loadContactPhoto(final Context context, final long contactId) {
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri(contactId), true));
	}

	/**
	 * The contact's thumbnail, or null.
	 */
	public static Bitmap loadContactPhotoCompat(final Context context, final long contactId) {
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri(contactId)));
	}
}
