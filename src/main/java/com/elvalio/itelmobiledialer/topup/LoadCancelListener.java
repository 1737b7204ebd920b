/*
 * Cancel handler for the CountryLoadTask progress dialog. It finishes the task's activity, then
 * shows a short request-cancelled toast through the application context, which outlives that
 * activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

	final CountryLoadTask task;

	LoadCancelListener(CountryLoadTask task) {
		this.task = task;
	}

	public final void onCancel(DialogInterface dialog) {
		task.activity.finish();
		Toast.makeText(task.activity.getApplicationContext(),
				R.string.request_cancelled, Toast.LENGTH_SHORT).show();

	}
}
