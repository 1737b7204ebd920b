/*
 * Stand-in for the system contacts provider (the contacts app is a host program, not rebuilt):
 * a ContentProvider on authority com.android.contacts over SQLite. It keeps contacts
 * (content://com.android.contacts/contacts[/id], with starred, lookup, a photo and the computed
 * has_phone_number and photo_id), the name filter (contacts/filter/<text>), each contact's photo
 * (contacts/<id>/photo and display_photo, as rows and as files), and their phone numbers
 * (content://com.android.contacts/data/phones) and e-mails (data/emails), both with columns
 * contact_id and data1. It answers the columns, selections and sort orders the dialer asks for.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, lookup, starred,"
				+ " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
				+ " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number"
				+ " FROM contacts");
		return true;
	}

	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("contacts")) {
			return "contacts";
		}
		return path.get(1).equals("emails") ? "emails" : "phones";
	}

	/** contacts/<id> and contacts/filter/<text> narrow the caller's selection. */
	private static String where(Uri uri, String selection, List<String> args) {
		List<String> path = uri.getPathSegments();
		if (!path.get(0).equals("contacts") || path.size() < 2) {
			return selection;
		}
		String narrow = "_id = ?";
		if (path.get(1).equals("filter")) {
			String text = path.size() > 2 ? path.get(2) : "";
			narrow = "(display_name LIKE ? OR display_name LIKE ?)";
			args.add(text + "%");
			args.add("% " + text + "%");
		} else {
			args.add(path.get(1));
		}
		return selection == null ? narrow : "(" + selection + ") AND " + narrow;
	}

	private static boolean isPhoto(Uri uri) {
		List<String> path = uri.getPathSegments();
		return path.get(0).equals("contacts") && path.size() == 3 && !path.get(1).equals("filter");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (isPhoto(uri)) {
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
					new String[] { uri.getPathSegments().get(1) });
		}
		List<String> values = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
		String where = where(uri, selection, values);
		String source = table(uri).equals("contacts") ? "contacts_view" : table(uri);
		return db.query(source, projection, where, values.toArray(new String[0]), null, null, sort);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor cursor = isPhoto(uri) ? query(uri, null, null, null, null) : null) {
			if (cursor == null || !cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			File file = File.createTempFile("photo", ".img", getContext().getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(cursor.getBlob(0));
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<String> values2 = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
		return db.update(table(uri), values, where(uri, selection, values2), values2.toArray(new String[0]));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> values = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
		return db.delete(table(uri), where(uri, selection, values), values.toArray(new String[0]));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
