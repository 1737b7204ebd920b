/*
 * Background task started by OperatorButtonClickListener. It connects the top-up manager if
 * needed. On success it resets the activity's request state and posts an OperatorSelectedRunnable.
 * On failure it dismisses the shared progress dialog and posts a failure toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class OperatorLoadTask extends AsyncTask {
	final OperatorButtonClickListener listener;

	OperatorLoadTask(OperatorButtonClickListener listener) {
		this.listener = listener;
	}

	protected final Object doInBackground(Object params[]) {
		if (!listener.activity.topUpManager.isConnected())
			listener.activity.topUpManager.connect();
		if (listener.activity.topUpManager.isConnected()) {
			// The reset happens before the post, so the OperatorSelectedRunnable only runs after
			// requestState is already 0.
			listener.activity.requestState = 0;
			listener.activity.handler.post(new OperatorSelectedRunnable(this));
		} else {
			TopUpManager.progressDialog.dismiss();
			listener.activity.handler.post(new OperatorLoadFailedToast(this));
		}
		return null;
	}

	protected final void onPreExecute() {
		TopUpManager.progressDialog.dismiss();
		TopUpManager.progressDialog = ProgressDialog.show(listener.activity, "",
				listener.activity.getString(R.string.please_wait));
		TopUpManager.progressDialog.setCancelable(true);
	}
}
