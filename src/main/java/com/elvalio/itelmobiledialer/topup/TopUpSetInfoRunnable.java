/*
 * Holds a MobileTopUpActivity and a text, and when run puts that text into the activity's info
 * TextView. Because it changes a view, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class TopUpSetInfoRunnable implements Runnable {

	final MobileTopUpActivity activity;
	final CharSequence text;

	TopUpSetInfoRunnable(MobileTopUpActivity mobileTopUpActivity, CharSequence text) {
		super();
		this.activity = mobileTopUpActivity;
		this.text = text;
	}

	public final void run() {
		((TextView) activity.findViewById(R.id.info)).setText(text);
	}
}
