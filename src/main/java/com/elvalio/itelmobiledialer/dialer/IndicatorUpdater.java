package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows the active or inactive registration indicator on the invite tab.
 */
final class IndicatorUpdater implements Runnable {

	final InviteFriendsActivity act;
	final int resId;

	IndicatorUpdater(final InviteFriendsActivity act, final int resId) {
		this.act = act;
		this.resId = resId;
	}

	public final void run() {
		((ImageView) act.findViewById(R.id.registration_status)).setImageResource(resId);
	}
}
