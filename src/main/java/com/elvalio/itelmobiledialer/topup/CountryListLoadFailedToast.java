/*
 * Shows a long not-connected-to-server toast on the activity reached through the task's listener.
 * CountryListLoadTask posts it to the activity's handler when connecting fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class CountryListLoadFailedToast implements Runnable {
	final CountryListLoadTask task;

	CountryListLoadFailedToast(CountryListLoadTask countryListLoadTask) {
		super();
		task = countryListLoadTask;
	}

	public final void run() {
		Toast.makeText(task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG)
				.show();
	}
}
