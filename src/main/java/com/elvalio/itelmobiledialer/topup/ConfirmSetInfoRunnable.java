/*
 * Holds a ConfirmTopUpActivity and a text, and when run puts that text into the activity's info
 * TextView. Because it changes a view, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class ConfirmSetInfoRunnable implements Runnable {

	final ConfirmTopUpActivity activity;
	final CharSequence text;

	ConfirmSetInfoRunnable(ConfirmTopUpActivity confirmTopUpActivity, CharSequence text) {
		super();
		this.activity = confirmTopUpActivity;
		this.text = text;
	}

	public final void run() {
		((TextView) activity.findViewById(R.id.info)).setText(text);
	}
}
