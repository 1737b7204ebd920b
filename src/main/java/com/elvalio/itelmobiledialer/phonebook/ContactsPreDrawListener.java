package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/**
 * Before each drawing of the contacts screen, once contacts have been loaded, shows the list when
 * it has rows and the empty view when it has none.
 */
final class ContactsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private final ContactsFragment frag;

	ContactsPreDrawListener(ContactsFragment frag) {
		this.frag = frag;
	}

	@Override
	public boolean onPreDraw() {
		if (frag.adapter.getCursor() != null) {
			frag.setListShown(frag.adapter.getCount() > 0);
		}
		return true;
	}
}
