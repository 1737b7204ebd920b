package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Loads the contact list again for each change of the search text (loader 0 reads the text).
 */
final class SearchTextWatcher implements TextWatcher {

	private final ContactsFragment frag;

	SearchTextWatcher(final ContactsFragment frag) {
		this.frag = frag;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		frag.getLoaderManager().restartLoader(0, null, frag);
	}
}
