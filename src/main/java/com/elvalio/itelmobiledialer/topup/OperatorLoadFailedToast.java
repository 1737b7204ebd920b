/*
 * Shows a long not-connected-to-server toast on the activity reached through the task's listener.
 * OperatorLoadTask posts it when connecting fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class OperatorLoadFailedToast implements Runnable {
	final OperatorLoadTask task;

	OperatorLoadFailedToast(OperatorLoadTask task) {
		this.task = task;
	}

	public final void run() {
		Toast.makeText(task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG)
				.show();
	}
}
