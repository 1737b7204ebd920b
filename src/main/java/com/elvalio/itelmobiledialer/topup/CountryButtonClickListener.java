/*
 * Handles the country step's next button on MobileTopUpActivity. If the top-up manager has a
 * loaded, non-empty country list, it moves the screen to the operator step and starts a
 * CountryListLoadTask. Otherwise it only shows a toast asking for a restart.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class CountryButtonClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	CountryButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {

		// A null list and an empty list get the same toast, and the screen stays on the country
		// step.
		if (activity.topUpManager.countryList == null) {
			Toast.makeText(activity, R.string.country_not_loaded_please_restart,
					Toast.LENGTH_SHORT).show();
		} else if (activity.topUpManager.countryList.items.size() == 0) {
			Toast.makeText(activity, R.string.country_not_loaded_please_restart,
					Toast.LENGTH_SHORT).show();
		} else {
			// Step 1 shows the operator controls and the top-up button, hides the country next
			// button and disables the country spinner.
			activity.currentStep = 1;
			activity.operatorSpinner.requestFocus();
			activity.countryNextButton.setVisibility(View.GONE);
			activity.operatorLayout.setVisibility(View.VISIBLE);
			activity.topUpButton.setVisibility(View.VISIBLE);
			(new CountryListLoadTask(this)).execute(new String[] { "" });
			activity.countrySpinner.setEnabled(false);
		}
	}
}
