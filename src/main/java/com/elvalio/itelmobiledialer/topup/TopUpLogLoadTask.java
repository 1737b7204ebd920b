/*
 * Background task for TopUpLogReportActivity. It connects the top-up manager if needed and asks
 * the server for the report on the activity's pending ids. The shared progress dialog is shown
 * before the work. It is dismissed here when there is nothing to ask for or no connection, and the
 * no-connection case also posts an update-failed toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class TopUpLogLoadTask extends AsyncTask {

	final TopUpLogReportActivity activity;

	TopUpLogLoadTask(TopUpLogReportActivity topUpLogReportActivity) {
		activity = topUpLogReportActivity;
	}

	protected final Object doInBackground(Object params[]) {

		if (!activity.topUpManager.isConnected())
			activity.topUpManager.connect();

		if (activity.topUpManager.isConnected()) {

			// With no pending ids, no request is sent and the dialog is closed at once.
			if (activity.pendingIds.length > 0) {
				TopUpRequestSender.requestLogReport(
						activity.topUpManager.getConnection(),
						activity.pendingIds, TopUpManager.userName);
			} else
				TopUpManager.progressDialog.dismiss();

		} else {
			TopUpManager.progressDialog.dismiss();
			activity.handler.post(new LogUpdateFailedToast(this));
		}

		return null;
	}

	protected final void onPreExecute() {
		TopUpManager.progressDialog.dismiss();
		TopUpManager.progressDialog = ProgressDialog.show(activity, activity
				.getString(R.string.getting_data), activity
				.getString(R.string.please_wait));
		TopUpManager.progressDialog.setCancelable(true);
	}
}
