package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads and marks contacts of the system contacts provider.
 */
public final class ContactUtils {

	private static Cursor query(final Context context, final Uri uri, final String column,
			final String selection, final String arg) {
		return context.getContentResolver().query(uri, new String[] { column }, selection,
				arg == null ? null : new String[] { arg }, null);
	}

	private static Uri contactUri(final long contactId) {
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	}

	/** Whether the contact is starred; an id that is not a number throws. */
	public static boolean isFavourite(final Context context, final String contactId) {
		final Cursor cursor = query(context, contactUri(Long.parseLong(contactId)),
				Contacts.STARRED, null, null);
		final boolean starred = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return starred;
	}

	public static void setFavourite(final Context context, final long contactId,
			final boolean favourite) {
		final ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, favourite ? 1 : 0);
		context.getContentResolver().update(contactUri(contactId), values, null, null);
	}

	public static ArrayList<String> getPhoneNumbers(final Context context, final String contactId) {
		final ArrayList<String> numbers = new ArrayList<String>();
		final Cursor cursor = query(context, Phone.CONTENT_URI, Phone.NUMBER,
				Phone.CONTACT_ID + " = ?", contactId);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	/** The contact's photo, or null when it has none. */
	public static Uri getPhotoUri(final Context context, final long contactId) {
		return photoUri(context, contactUri(contactId));
	}

	private static Uri photoUri(final Context context, final Uri contact) {
		return contact == null || first(context, contact, Contacts.PHOTO_ID, null, null) == null
				? null : Uri.withAppendedPath(contact, Contacts.Photo.CONTENT_DIRECTORY);
	}

	private static Bitmap decode(final InputStream in) {
		try (InputStream stream = in) {
			return in == null ? null : BitmapFactory.decodeStream(stream);
		} catch (final IOException e) {
			return null;
		}
	}

	/** The contact's large photo where it has one, else its thumbnail, or null. */
	public static Bitmap loadContactPhoto(final Context context, final long contactId) {
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri(contactId), true));
	}

	/** The contact's thumbnail, or null. */
	public static Bitmap loadContactPhotoCompat(final Context context, final long contactId) {
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri(contactId)));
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

	/** The contact holding this number, matched on the digits of its stored numbers, or null. */
	private static Uri contactUri(final Context context, final String number) {
		final Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return null;
		}
		final String digits = number.replaceAll("\\D", "");
		Uri contact = null;
		while (contact == null && cursor.moveToNext()) {
			if (cursor.getString(1).replaceAll("\\D", "").equals(digits)) {
				contact = contactUri(cursor.getLong(0));
			}
		}
		cursor.close();
		return contact;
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
		return photoUri(context, contactUri(context, number));
	}

	/** The photo of the contact holding this user's own number (setting "username"), or null. */
	public static Uri getContactPhotoUri(final Context context) {
		return getContactPhotoUri(context, context.getSharedPreferences("MobileDialer",
				Context.MODE_PRIVATE).getString("username", ""));
	}

	/** The photo of the contact with this number, or null. */
	public static Bitmap getContactPhoto(final Context context, final String number) {
		final Uri contact = contactUri(context, number);
		return contact == null ? null : decode(Contacts.openContactPhotoInputStream(
				context.getContentResolver(), contact));
	}

	/** The contact's first e-mail address, or null when it has none. */
	public static String getEmail(final Context context, final long contactId) {
		return first(context, Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contactId) });
	}
}
