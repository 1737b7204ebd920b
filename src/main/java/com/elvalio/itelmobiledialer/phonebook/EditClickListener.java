/*
 * Builds an ACTION_EDIT intent from the contacts content URI with the fragment's contactId
 * appended, and starts it through the fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the system screen that edits the shown contact.
 */
final class EditClickListener implements View.OnClickListener {

	private final ShowDetailsFragment frag;

	EditClickListener(ShowDetailsFragment frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View view) {
		// With no contact shown the id is null, and the click is ignored.
		if (frag.contactId != null) {
			frag.startActivity(new Intent(Intent.ACTION_EDIT,
					ContentUris.withAppendedId(Contacts.CONTENT_URI, frag.contactId)));
		}
	}
}
