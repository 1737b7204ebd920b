/*
 * Each click starts a new ProcessTopUpTask for the confirm screen.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * The confirm button: sends the top-up.
 */
final class TopUpFlow implements View.OnClickListener {

	final ConfirmTopUpActivity activity;

	TopUpFlow(final ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View view) {
		new ProcessTopUpTask(this).execute(new String[] { "" });
	}
}
