package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The star of the details fragment: stars or unstars the shown contact and shows it.
 */
final class FragmentFavClickListener implements View.OnClickListener {

	private final ShowDetailsFragment frag;

	FragmentFavClickListener(ShowDetailsFragment frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View view) {
		if (frag.contactId != null) {
			ContactUtils.setFavourite(frag.getActivity(), frag.contactId,
					!ContactUtils.isFavourite(frag.getActivity(), frag.contactId + ""));
			frag.refreshFavourite();
		}
	}
}
