/*
 * Stand-in for the system contacts provider (the contacts app is a host program, not rebuilt):
 * a ContentProvider on authority com.android.contacts over SQLite. It keeps contacts
 * (content://com.android.contacts/contacts[/id], with starred, lookup, photo and the computed
 * has_phone_number and photo_id), the name filter (contacts/filter/<text>), each contact's photo
 * (contacts/<id>/photo or display_photo, as a row or a file), and the phone numbers
 * (content://com.android.contacts/data/phones) and e-mails (data/emails), both with columns
 * contact_id and data1. It answers the columns, selections and sort orders the dialer asks for.
 * As the platform's provider, its cursors watch the authority and insert and update notify.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " lookup TEXT, starred INTEGER NOT NULL DEFAULT 0, photo BLOB)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, lookup, starred,"
				+ " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
				+ " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
		return true;
	}

	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		return path.get(0).equals("contacts") ? "contacts" : path.get(1).equals("emails") ? "emails" : "phones";
	}

	/** contacts/<id> and contacts/filter/<text> narrow the caller's selection; args gets their values. */
	private static String where(Uri uri, String selection, List<String> args) {
		List<String> path = uri.getPathSegments();
		if (!table(uri).equals("contacts") || path.size() < 2) {
			return selection;
		}
		String narrow = "_id = ?";
		if (path.get(1).equals("filter")) {
			narrow = "(display_name LIKE ? OR display_name LIKE ?)";
			args.add(path.get(2) + "%");
			args.add("% " + path.get(2) + "%");
		} else {
			args.add(path.get(1));
		}
		return selection == null ? narrow : "(" + selection + ") AND " + narrow;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3 && table(uri).equals("contacts") && !path.get(1).equals("filter")) {
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
					new String[] { path.get(1) });
		}
		List<String> values = new ArrayList<>(Arrays.asList(args == null ? new String[0] : args));
		String where = where(uri, selection, values);
		Cursor cursor = db.query(table(uri).equals("contacts") ? "contacts_view" : table(uri), projection, where,
				values.toArray(new String[0]), null, null, sort);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor photo = query(uri, null, null, null, null)) {
			if (uri.getPathSegments().size() != 3 || !photo.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			File file = File.createTempFile("photo", null, getContext().getCacheDir());
			Files.write(file.toPath(), photo.getBlob(0));
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (java.io.IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<String> whereArgs = new ArrayList<>(Arrays.asList(args == null ? new String[0] : args));
		int count = db.update(table(uri), values, where(uri, selection, whereArgs), whereArgs.toArray(new String[0]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
