/*
 * Background task that sends the top-up request for a TopUpFlow. It connects if needed and, once
 * connected, sends the operator id, mobile number, amount and user name to the server. If no
 * connection can be made, it dismisses the shared progress dialog and posts a failure toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class ProcessTopUpTask extends AsyncTask {

	final TopUpFlow flow;

	ProcessTopUpTask(TopUpFlow flow) {
		this.flow = flow;
	}

	protected final Object doInBackground(Object params[]) {
		if (!flow.activity.topUpManager.isConnected())
			flow.activity.topUpManager.connect();
		if (flow.activity.topUpManager.isConnected()) {

			// Needs operatorList, amountInfo and countryList all loaded, and operatorIndex inside
			// the operator list. The last argument is the country list token followed directly by
			// the user name and the password.
			TopUpRequestSender.requestTopUp(
					flow.activity.topUpManager.getConnection(),
					((OperatorItem) flow.activity.topUpManager.operatorList.items
							.get(flow.activity.operatorIndex)).getId(),
					flow.activity.mobileNumber,
					flow.activity.topUpManager.amountInfo.amount,
					TopUpManager.userName,
					flow.activity.topUpManager.countryList.token
							+ TopUpManager.userName + TopUpManager.password);
		} else {
			TopUpManager.progressDialog.dismiss();
			flow.activity.handler.post(new ProcessTopUpFailedToast(this));
		}
		return null;
	}

	protected final void onPreExecute() {
		TopUpManager.progressDialog.dismiss();
		TopUpManager.progressDialog = ProgressDialog.show(flow.activity, "",
				flow.activity.getString(R.string.please_wait));
		TopUpManager.progressDialog.setCancelable(true);
	}
}
