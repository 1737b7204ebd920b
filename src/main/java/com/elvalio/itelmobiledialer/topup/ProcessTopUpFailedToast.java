/*
 * Shows a long not-connected-to-server toast on the activity reached through the task's TopUpFlow.
 * ProcessTopUpTask posts it when connecting fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class ProcessTopUpFailedToast implements Runnable {
	final ProcessTopUpTask task;

	ProcessTopUpFailedToast(ProcessTopUpTask task) {
		this.task = task;
	}

	public final void run() {
		Toast.makeText(task.flow.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
