package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Loads the contact list again for each change of the search text (loader 0 reads the text).
 */
final class SearchTextWatcher implements TextWatcher {

	private final ContactsFragment frag;

	SearchTextWatcher(ContactsFragment frag) {
		this.frag = frag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		frag.getLoaderManager().restartLoader(0, null, frag);
	}
}
