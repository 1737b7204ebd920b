/*
 * Shows a long not-connected-to-server toast on the CountryLoadTask's activity. That task posts it
 * to the activity's handler after connecting fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class CountryLoadFailedToast implements Runnable {
	final CountryLoadTask task;

	CountryLoadFailedToast(CountryLoadTask countryLoadTask) {
		super();
		task = countryLoadTask;
	}

	public final void run() {
		Toast.makeText(task.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG)
				.show();
	}
}
