/*
 * Holds a TopUpLogReportActivity and a drawable resource id, and when run sets that drawable as
 * the background of the registration_status ImageView on the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class LogSetStatusImageRunnable implements Runnable {
	final TopUpLogReportActivity activity;
	final int resId;

	LogSetStatusImageRunnable(TopUpLogReportActivity topUpLogReportActivity, int resId) {
		super();
		activity = topUpLogReportActivity;
		this.resId = resId;
	}

	public final void run() {
		((ImageView) activity.findViewById(R.id.registration_status))
				.setBackgroundResource(resId);
	}
}
