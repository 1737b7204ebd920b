package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class ProcessTopUpTask extends AsyncTask {

	final TopUpFlow task;

	ProcessTopUpTask(TopUpFlow topupflow) {
		task = topupflow;
	}

	/**
	 * Sends the top-up for the chosen operator, number and amount. With no connection it dismisses
	 * the dialog and posts a toast.
	 */
	protected final Object doInBackground(Object params[]) {
		Object result = null;

		if (!task.activity.topUpManager.isConnected())
			task.activity.topUpManager.connect();
		if (task.activity.topUpManager.isConnected()) {

			// operatorIndex must lie within operatorList.items or get throws. The last argument
			// joins token, user name and password in that order.
			TopUpRequestSender.requestTopUp(
					task.activity.topUpManager.getConnection(),
					((OperatorItem) task.activity.topUpManager.operatorList.items
							.get(task.activity.operatorIndex)).getId(),
					task.activity.mobileNumber,
					task.activity.topUpManager.amountInfo.amount,
					TopUpManager.userName,
					task.activity.topUpManager.countryList.token
							+ TopUpManager.userName + TopUpManager.password);
		} else {
			TopUpManager.progressDialog.dismiss();
			task.activity.handler.post(new ProcessTopUpFailedToast(this));
		}
		return result;
	}

	protected final void onPreExecute() {
		TopUpManager.progressDialog.dismiss();
		TopUpManager.progressDialog = ProgressDialog.show(task.activity, "",
				task.activity.getString(R.string.please_wait));
		TopUpManager.progressDialog.setCancelable(true);
	}
}
