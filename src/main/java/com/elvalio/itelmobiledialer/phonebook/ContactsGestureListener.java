package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

/**
 * Gestures on the contacts screen. The fragment builds a detector with it but keeps none, so no
 * gesture reaches it.
 */
final class ContactsGestureListener extends GestureDetector.SimpleOnGestureListener {

	final ContactsFragment frag;

	ContactsGestureListener(ContactsFragment frag) {
		this.frag = frag;
	}
}
