/*
 * Handles the operator step's button on MobileTopUpActivity. Once validateInput() passes, it
 * starts an OperatorLoadTask if the operator list is loaded, or shows an operator-not-loaded toast
 * if the list is null. If validation fails, nothing happens here.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class OperatorButtonClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	OperatorButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (activity.validateInput()) {
			if (activity.topUpManager.operatorList == null) {
				Toast.makeText(activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT)
						.show();
			} else {
				(new OperatorLoadTask(this)).execute(new String[] { "" });
			}
		}
	}
}
