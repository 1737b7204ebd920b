package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The dialer's own store.
 */
public class ContactStore extends SQLiteOpenHelper {

	private static ContactStore instance;

	private ContactStore(final Context context) {
		super(context, "dialer.db", null, 1);
	}

	public static synchronized ContactStore getInstance(final Context context) {
		if (instance == null) {
			instance = new ContactStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dialed (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT)");
		db.execSQL("CREATE TABLE presence (number TEXT PRIMARY KEY, presencestate INTEGER, presencenote TEXT)");
		db.execSQL("CREATE TABLE topup (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, amount TEXT, status INTEGER, date INTEGER, service_id TEXT)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	public void addDialedNumber(final String number) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		getWritableDatabase().insert("dialed", null, values);
	}

	/**
	 * The number dialed last, or "" before the first call.
	 */
	public String getLastNumber() {
		final Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT number FROM dialed ORDER BY _id DESC LIMIT 1", null);
		final String number = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return number;
	}

	/**
	 * The presence of the switch's users: number, presencestate (1 available, 2 busy, 3 away,
	 * 4 offline), presencenote.
	 */
	public Cursor getPresenceRows() {
		return getReadableDatabase().rawQuery(
				"SELECT number, presencestate, presencenote FROM presence", null);
	}

	/**
	 * Logs a top-up: status 1 done, 0 failed, any other pending; date in milliseconds; the
	 * top-up service's id of it.
	 */
	public void addTopUp(final String number, final String amount, final int status,
			final long date, final String serviceId) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("amount", amount);
		values.put("status", status);
		values.put("date", date);
		values.put("service_id", serviceId);
		getWritableDatabase().insert("topup", null, values);
	}

	public void setTopUpStatus(final String serviceId, final int status) {
		final ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("topup", values, "service_id = ?", new String[] { serviceId });
	}

	/**
	 * The logged top-ups, newest first.
	 */
	public Cursor getTopUps() {
		return getReadableDatabase().rawQuery("SELECT * FROM topup ORDER BY date DESC", null);
	}
}
