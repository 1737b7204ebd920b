/*
 * Stand-in for the system contacts provider (the contacts app is a host program, not rebuilt):
 * a ContentProvider on authority com.android.contacts over SQLite. It keeps contacts
 * (content://com.android.contacts/contacts[/id]) and their phone numbers
 * (content://com.android.contacts/data/phones, columns contact_id and data1), and answers the
 * columns, selections and sort orders the dialer asks for. A phone lookup
 * (content://com.android.contacts/phone_lookup/number) gives the display_name of the contacts with
 * that number, digits compared.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0).equals("contacts") ? "contacts" : "phones";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (uri.getPathSegments().get(0).equals("phone_lookup")) {
			return phoneLookup(uri.getLastPathSegment());
		}
		if (table(uri).equals("contacts") && uri.getPathSegments().size() > 1) {
			selection = "_id = ?";
			args = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private Cursor phoneLookup(String number) {
		MatrixCursor names = new MatrixCursor(new String[] { "display_name" });
		try (Cursor all = db.rawQuery("SELECT display_name, data1 FROM phones JOIN contacts ON contacts._id = contact_id", null)) {
			while (all.moveToNext()) {
				if (all.getString(1).replaceAll("\\D", "").equals(number.replaceAll("\\D", ""))) {
					names.addRow(new Object[] { all.getString(0) });
				}
			}
		}
		return names;
	}
}
