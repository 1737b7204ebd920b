package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The dialer's own store.
 */
public class ContactStore extends SQLiteOpenHelper {

	private static ContactStore instance;
	private final Context context;

	private ContactStore(final Context context) {
		super(context, "dialer.db", null, 1);
		this.context = context;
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
		createChatTables(db);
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
		return text("SELECT number FROM dialed ORDER BY _id DESC LIMIT 1");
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

	// Chat: messages, the presence and the groups the chat screen reads.

	/** Notified on every change of the messages, so an open chat reloads. */
	public static final Uri MESSAGES = Uri.parse("content://com.elvalio.itelmobiledialer/messages");
	/** Notified on every change of the presence, so an open contact list reloads. */
	public static final Uri PRESENCE = Uri.parse("content://com.elvalio.itelmobiledialer/presence");

	private static void createChatTables(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT,"
				+ " messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER, unread INTEGER)");
		db.execSQL("CREATE TABLE chatgroups (groupid TEXT PRIMARY KEY, name TEXT, admin INTEGER, member INTEGER, members TEXT)");
	}

	/**
	 * The number as the switch knows it: digits only ("" for null).
	 */
	public String formatNumber(final String number) {
		return number == null ? "" : number.replaceAll("\\D", "");
	}

	/**
	 * Stores a message: type 0 sent, 1 received; content "[file]:" and a path for a file. Returns
	 * its row id.
	 */
	public long addMessage(final String number, final String groupId, final String content,
			final int type, final int status, final boolean unread) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("groupid", groupId);
		values.put("messagecontent", content);
		values.put("messagetype", type);
		values.put("date", System.currentTimeMillis());
		values.put("deliverystatus", status);
		values.put("unread", unread ? 1 : 0);
		final long id = getWritableDatabase().insert("messages", null, values);
		changed();
		return id;
	}

	/** The switch's answer to a sent message (200 delivered, 404 unknown user). */
	public void setDeliveryStatus(final long id, final int status) {
		final ContentValues values = new ContentValues();
		values.put("deliverystatus", status);
		getWritableDatabase().update("messages", values, "_id = ?", new String[] { String.valueOf(id) });
		changed();
	}

	/**
	 * The last {@code limit} messages of a chat with a number (or of a group), oldest first.
	 */
	public Cursor getMessages(final String number, final String groupId, final int limit) {
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE "
				+ (groupId == null ? "number = ? AND groupid IS NULL" : "groupid = ?")
				+ " ORDER BY _id DESC LIMIT ?) ORDER BY _id", new String[] {
				groupId == null ? formatNumber(number) : groupId, String.valueOf(limit) });
		cursor.setNotificationUri(context.getContentResolver(), MESSAGES);
		return cursor;
	}

	public void deleteMessage(final String content, final long id) {
		getWritableDatabase().delete("messages", "_id = ? AND messagecontent = ?",
				new String[] { String.valueOf(id), content });
		changed();
	}

	public void deleteGroupMessage(final String groupId, final long id) {
		getWritableDatabase().delete("messages", "_id = ? AND groupid = ?",
				new String[] { String.valueOf(id), groupId });
		changed();
	}

	public int getUnreadCount(final String number) {
		return count("SELECT COUNT(*) FROM messages WHERE number = ? AND groupid IS NULL AND unread = 1",
				formatNumber(number));
	}

	/** 1 online, 2 busy, 3 away, 4 offline; 0 when nothing is known. */
	public int getPresenceStatus(final String number) {
		return count("SELECT presencestate FROM presence WHERE number = ?", formatNumber(number));
	}

	/** 1 while the number's presence is online, busy or away. */
	public int getOnlineStatus(final String number) {
		final int presence = getPresenceStatus(number);
		return presence > 0 && presence < 4 ? 1 : 0;
	}

	public String getGroupName(final String groupId) {
		return text("SELECT name FROM chatgroups WHERE groupid = ?", groupId);
	}

	/** 1 when this user administers the group. */
	public int getAdminStatus(final String groupId) {
		return count("SELECT admin FROM chatgroups WHERE groupid = ?", groupId);
	}

	/** 1 while this user is a member of the group. */
	public int getMembershipStatus(final String groupId) {
		return count("SELECT member FROM chatgroups WHERE groupid = ?", groupId);
	}

	private int count(final String sql, final String arg) {
		final Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { arg });
		final int value = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return value;
	}

	private void changed() {
		context.getContentResolver().notifyChange(MESSAGES, null);
	}

	/** members: the other members' numbers, ";"-joined. */
	public void setGroup(final String groupId, final String name, final boolean admin,
			final boolean member, final String members) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO chatgroups VALUES (?, ?, ?, ?, ?)",
				new Object[] { groupId, name, admin ? 1 : 0, member ? 1 : 0, members });
	}

	public String[] getParticipants(final String groupId) {
		final String members = text("SELECT members FROM chatgroups WHERE groupid = ?", groupId);
		return members.length() == 0 ? new String[0] : members.split(";");
	}

	public int getGroupUnreadCount(final String groupId) {
		return count("SELECT COUNT(*) FROM messages WHERE groupid = ? AND unread = 1", groupId);
	}

	/** Marks a chat with a number (or a group) read. */
	public void markRead(final String number, final String groupId) {
		final ContentValues values = new ContentValues();
		values.put("unread", 0);
		getWritableDatabase().update("messages", values, groupId == null ? "number = ? AND groupid IS NULL" : "groupid = ?",
				new String[] { groupId == null ? formatNumber(number) : groupId });
	}

	/** Keeps a number's presence: state 1-4 as in getPresenceRows (0 unknown) and note. */
	public void setPresence(final String number, final int state, final String note) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO presence VALUES (?, ?, ?)",
				new Object[] { formatNumber(number), state, note });
		context.getContentResolver().notifyChange(PRESENCE, null);
	}

	public String getPresenceNote(final String number) {
		return text("SELECT presencenote FROM presence WHERE number = ?", formatNumber(number));
	}

	/** The last message of each conversation, latest first. */
	public Cursor getConversations(final int limit) {
		final Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM messages WHERE _id IN (SELECT MAX(_id)"
				+ " FROM messages GROUP BY IFNULL(groupid, number)) ORDER BY _id DESC LIMIT ?",
				new String[] { String.valueOf(limit) });
		cursor.setNotificationUri(context.getContentResolver(), MESSAGES);
		return cursor;
	}

	public void deleteConversation(final String number, final String groupId) {
		getWritableDatabase().delete("messages", groupId == null ? "number = ? AND groupid IS NULL"
				: "groupid = ?", new String[] { groupId == null ? number : groupId });
		changed();
	}

	private String text(final String sql, final String... args) {
		final Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		final String value = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		cursor.close();
		return value;
	}
}
