/*
 * Background task started by CountryButtonClickListener. It connects the top-up manager if needed,
 * then posts either a CountrySelectedRunnable or a failure toast to the activity's handler. The
 * shared TopUpManager progress dialog is put up before the work starts.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class CountryListLoadTask extends AsyncTask {
	final CountryButtonClickListener listener;

	CountryListLoadTask(CountryButtonClickListener listener) {
		this.listener = listener;
	}

	protected final Object doInBackground(Object params[]) {
		if (!listener.activity.topUpManager.isConnected())
			listener.activity.topUpManager.connect();

		if (listener.activity.topUpManager.isConnected()) {
			listener.activity.handler.post(new CountrySelectedRunnable(this));
		} else {
			TopUpManager.progressDialog.dismiss();
			listener.activity.handler.post(new CountryListLoadFailedToast(this));
		}
		return null;
	}

	protected final void onPreExecute() {
		// The static dialog is dismissed before it is replaced, so the earlier one does not stay
		// on screen. It must already be non-null, or this call throws.
		TopUpManager.progressDialog.dismiss();
		TopUpManager.progressDialog = ProgressDialog.show(listener.activity, "",
				listener.activity.getString(R.string.please_wait));
		TopUpManager.progressDialog.setCancelable(true);
	}
}
