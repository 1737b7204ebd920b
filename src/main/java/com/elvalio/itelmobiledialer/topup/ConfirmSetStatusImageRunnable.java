/*
 * Holds a ConfirmTopUpActivity and a drawable resource id, and when run sets that drawable as the
 * background of the registration_status ImageView. Because it changes a view, it has to run on the
 * UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class ConfirmSetStatusImageRunnable implements Runnable {
	final ConfirmTopUpActivity activity;
	final int resId;

	ConfirmSetStatusImageRunnable(ConfirmTopUpActivity confirmTopUpActivity, int resId) {
		super();
		this.activity = confirmTopUpActivity;
		this.resId = resId;
	}

	public final void run() {
		((ImageView) activity.findViewById(R.id.registration_status))
				.setBackgroundResource(resId);
	}
}
