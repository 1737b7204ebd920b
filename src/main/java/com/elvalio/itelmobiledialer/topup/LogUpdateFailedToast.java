/*
 * Shows a long update-failed toast on the TopUpLogLoadTask's activity. That task posts it to the
 * activity's handler when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class LogUpdateFailedToast implements Runnable {
	final TopUpLogLoadTask task;

	LogUpdateFailedToast(TopUpLogLoadTask topUpLogLoadTask) {
		super();
		task = topUpLogLoadTask;
	}

	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
}
