package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

import java.util.HashMap;

/**
 * Loader 1 of the contact list: the presence rows of the store, each under the id of the contact
 * whose number it is (columns _id, number, presencestate, presencenote). Numbers match on their
 * digits. Once delivered, the list's rows are bound again to show them; reloads when the presence
 * changes. Each cursor is closed once replaced, cancelled or reset.
 */
final class ContactsLoader extends AsyncTaskLoader<Cursor> {

	private final ContactsFragment frag;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	/** The cursor last delivered; closed when another replaces it or the loader resets. */
	private Cursor delivered;

	ContactsLoader(ContactsFragment frag, Context context) {
		super(context);
		this.frag = frag;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public Cursor loadInBackground() {
		final HashMap<String, Long> contactIds = new HashMap<String, Long>();
		final Cursor phones = getContext().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		while (phones.moveToNext()) {
			contactIds.put(phones.getString(1).replaceAll("\\D", ""), phones.getLong(0));
		}
		phones.close();

		final MatrixCursor result = new MatrixCursor(new String[] { "_id", "number",
				"presencestate", "presencenote" });
		final Cursor rows = ContactStore.getInstance(getContext()).getPresenceRows();
		while (rows.moveToNext()) {
			final Long id = contactIds.get(rows.getString(0));
			if (id != null) {
				result.addRow(new Object[] { id, rows.getString(0), rows.getInt(1),
						rows.getString(2) });
			}
		}
		rows.close();
		result.setNotificationUri(getContext().getContentResolver(), ContactStore.PRESENCE);
		result.registerContentObserver(observer);
		return result;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		final Cursor replaced = delivered;
		delivered = cursor;
		super.deliverResult(cursor);
		frag.adapter.notifyDataSetChanged();
		if (replaced != null && replaced != cursor) {
			replaced.close();
		}
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		if (delivered != null) {
			delivered.close();
			delivered = null;
		}
	}
}
