package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The star of the details screen: stars or unstars the contact in the provider and shows it.
 */
final class FavClickListener implements View.OnClickListener {

	private final ShowDetailsActivity act;

	FavClickListener(ShowDetailsActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View view) {
		ContactUtils.setFavourite(act, act.contactId,
				!ContactUtils.isFavourite(act, act.contactId + ""));
		act.refreshFavourite();
	}
}
