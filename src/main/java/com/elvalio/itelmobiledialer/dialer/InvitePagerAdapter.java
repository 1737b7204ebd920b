/*
 * Feeds the invite tab's pager its single contacts page.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of the invite tab: the contacts to invite.
 */
final class InvitePagerAdapter extends FragmentPagerAdapter {

	InvitePagerAdapter(final InviteFriendsActivity act, final FragmentManager manager) {
		super(manager);
	}

	@Override
	public final int getCount() {
		// One page, at position 0.
		return 1;
	}

	@Override
	public final Fragment getItem(final int position) {
		// FragmentPagerAdapter asks for a new fragment only when none is held for that position
		// yet.
		return new InviteContactsFragment();
	}
}
