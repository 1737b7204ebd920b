/*
 * Opens the system contact editor for a new contact by starting an ACTION_INSERT intent on the
 * contacts URI from the hosting fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the system screen that adds a contact.
 */
final class AddContactClickListener implements View.OnClickListener {

	private final ContactsFragment frag;

	AddContactClickListener(ContactsFragment frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View view) {
		frag.startActivity(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
	}
}
