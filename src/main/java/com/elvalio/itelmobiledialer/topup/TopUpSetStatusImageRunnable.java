/*
 * Holds a MobileTopUpActivity and a drawable resource id, and when run sets that drawable as the
 * background of the registration_status ImageView on the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class TopUpSetStatusImageRunnable implements Runnable {
	final MobileTopUpActivity activity;
	final int resId;

	TopUpSetStatusImageRunnable(MobileTopUpActivity mobileTopUpActivity, int resId) {
		super();
		this.activity = mobileTopUpActivity;
		this.resId = resId;
	}

	public final void run() {
		((ImageView) activity.findViewById(R.id.registration_status))
				.setBackgroundResource(resId);
	}
}
