/*
 * Background task that always opens a connection for MobileTopUpActivity, clears all cached top-up
 * results and requests the country list for the current user. If the connection fails, it
 * dismisses the progress dialog, posts a toast and finishes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class CountryLoadTask extends AsyncTask {

	final MobileTopUpActivity activity;

	CountryLoadTask(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object params[]) {
		activity.topUpManager.connect();
		// Clearing the four cached results means code that checks them for null, such as
		// CountryButtonClickListener, sees nothing loaded until they are set again.
		activity.topUpManager.countryList = null;
		activity.topUpManager.operatorList = null;
		activity.topUpManager.amountInfo = null;
		activity.topUpManager.topUpResult = null;
		if (activity.topUpManager.isConnected()) {
			TopUpRequestSender.requestCountryList(
					activity.topUpManager.getConnection(), TopUpManager.userName);
		} else {
			TopUpManager.progressDialog.dismiss();
			activity.handler.post(new CountryLoadFailedToast(this));
			activity.finish();
		}
		return null;
	}

	protected final void onPreExecute() {
		TopUpManager.progressDialog.dismiss();
		// Unlike the dialogs of the other tasks, this one carries a LoadCancelListener, so
		// cancelling it closes the activity.
		TopUpManager.progressDialog = ProgressDialog.show(activity, "", activity
				.getString(R.string.please_wait), false, true,
				new LoadCancelListener(this));
		TopUpManager.progressDialog.setCancelable(true);
	}
}
