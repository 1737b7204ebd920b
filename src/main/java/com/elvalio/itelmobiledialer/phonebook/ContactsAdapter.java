/*
 * Binds contact rows from a contacts cursor and takes presence from the fragment's shared
 * presenceMap, keyed by contact id. bindView packs each row's name, id and lookup key into a
 * Bundle kept as the row's tag. The row's click handler reads that tag back, so a click needs no
 * cursor. A click first reports the list position, then hands the Bundle to the selection
 * callback.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactPresence;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The rows of the contact list: photo, name, presence state and note. A click on a row tells the
 * list's parent and shows the contact through the host activity.
 */
final class ContactsAdapter extends CursorAdapter implements View.OnClickListener {

	/** The icons of presence states 1 to 4. */
	private static final int[] PRESENCE_ICONS = { android.R.drawable.presence_online,
			android.R.drawable.presence_busy, android.R.drawable.presence_away,
			android.R.drawable.presence_offline };

	private final ContactsFragment frag;

	ContactsAdapter(ContactsFragment frag) {
		// Starts with no cursor and with no auto-requery.
		super(frag.getActivity(), null, false);
		this.frag = frag;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View row = LayoutInflater.from(context).inflate(R.layout.phonebook_contact_row,
				parent, false);
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		final Bundle contact = new Bundle();
		contact.putString("name", cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
		contact.putLong("_id", id);
		contact.putString("lookup", cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
		row.setTag(contact);
		((TextView) row.findViewById(R.id.contact_name)).setText(contact.getString("name"));

		final ImageView photo = (ImageView) row.findViewById(R.id.contact_photo);
		// Rows are recycled, so the placeholder goes in first; the real photo loads only when the
		// contact has one and the scroll listener is not paused.
		photo.setImageResource(R.drawable.pic_phonebook_no_image);
		if (!cursor.isNull(cursor.getColumnIndex(Contacts.PHOTO_ID))
				&& !frag.scrollListener.paused) {
			photo.setImageBitmap(ContactUtils.loadContactPhotoCompat(context, id));
		}

		final ContactPresence presence;
		// The map is locked while it is read, because other code shares it.
		synchronized (frag.presenceMap) {
			presence = (ContactPresence) frag.presenceMap.get(id);
		}
		final ImageView state = (ImageView) row.findViewById(R.id.presence_icon);
		final TextView note = (TextView) row.findViewById(R.id.presence_note);
		// Both start hidden, so a recycled row shows nothing of its previous contact's presence.
		state.setVisibility(View.GONE);
		note.setVisibility(View.GONE);
		// States outside 1 to 4 show nothing; state 2, for example, picks PRESENCE_ICONS[1], the
		// busy icon.
		if (presence != null && presence.presenceState >= 1 && presence.presenceState <= 4) {
			state.setImageResource(PRESENCE_ICONS[presence.presenceState - 1]);
			state.setVisibility(View.VISIBLE);
			if (presence.presenceNote != null && presence.presenceNote.length() > 0) {
				note.setText(presence.presenceNote);
				note.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View row) {
		frag.contactClickedListener.onContactClicked(frag.contactList.getPositionForView(row));
		frag.contactSelectedListener.onContactSelected((Bundle) row.getTag());
	}
}
