/*
 * Receives the top-up broadcasts for MobileTopUpActivity and dispatches them by action. Country
 * and operator lists go to the activity's callbacks. An amount reply either opens
 * ConfirmTopUpActivity or shows the server's message. A login failure closes the activity. Every
 * received broadcast first dismisses the shared progress dialog.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.Iterator;

final class TopUpBroadcastReceiver extends BroadcastReceiver {

	final MobileTopUpActivity activity;

	TopUpBroadcastReceiver(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		Log.d("MobileTopUpActivity", "BroadcastReceived for action  : " + intent.getAction());
		// The dialog is dismissed for every action, including ones that no branch below handles.
		TopUpManager.progressDialog.dismiss();

		if (intent.getAction().equals(
				"com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST")) {
			activity.onCountryListReceived();
		} else if (intent.getAction().equals(
				"com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST")) {
			activity.onOperatorListReceived();
		} else if (intent.getAction().equals(
				"com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT")) {

			// Status code "0" is the only accepted amount reply. Any other code shows the reply's
			// message as a long toast.
			if (activity.topUpManager.amountInfo.statusCode.equals("0")) {

				Intent confirm = new Intent(activity, ConfirmTopUpActivity.class);
				confirm.putExtra("mobile", activity.mobileEdit.getText().toString());
				confirm.putExtra("country_index", activity.countrySpinner
						.getSelectedItemPosition());

				// position of the selected operator in the loaded operator list
				int operatorIndex = 0;
				// Finds the selected operator by name. For a three-item list where the second name
				// matches, the loop breaks with operatorIndex 1. If no name matches, it ends at 3,
				// the list size.
				for (Iterator iterator = activity.topUpManager.operatorList.items
						.iterator(); iterator.hasNext();) {
					OperatorItem operator = (OperatorItem) iterator.next();

					if (operator.getName().equals(
							activity.operatorSpinner.getSelectedItem().toString())) {
						break;
					}
					operatorIndex++;
				}

				confirm.putExtra("opeartor_index", operatorIndex);
				confirm.putExtra("service_index", activity.serviceSpinner
						.getSelectedItemPosition());
				activity.startActivityForResult(confirm, 12322);
			} else {
				Toast.makeText(activity, activity.topUpManager.amountInfo.message,
						Toast.LENGTH_LONG).show();
			}

		} else if (intent.getAction().equals(
				"com.elvalio.itelmobiledialer.topup.LOGIN_FAILED")) {
			Log.v("MobileTopUpActivity", "Login failed");
			// The toast uses the application context, which outlives the activity finished just
			// below.
			Toast.makeText(context.getApplicationContext(),
					R.string.login_failed, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
