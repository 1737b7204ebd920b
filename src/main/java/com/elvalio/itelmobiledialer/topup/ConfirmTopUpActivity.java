package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows the chosen top-up and the service's quote; confirm sends it and the result shows with
 * its status image.
 */
public class ConfirmTopUpActivity extends Activity {

	TopUpManager topUpManager;
	final Handler handler = new Handler();
	String mobileNumber;
	int operatorIndex;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_confirm);
		topUpManager = TopUpManager.getInstance(this);
		mobileNumber = getIntent().getStringExtra("mobile");
		operatorIndex = getIntent().getIntExtra("opeartor_index", 0);
		final OperatorItem operator = (OperatorItem) topUpManager.operatorList.items
				.get(operatorIndex);
		final CountryItem country = (CountryItem) topUpManager.countryList.items.get(getIntent()
				.getIntExtra("country_index", 0));
		((TextView) findViewById(R.id.details)).setText(getString(R.string.top_up_details,
				country.name, operator.getName(),
				operator.services[getIntent().getIntExtra("service_index", 0)], mobileNumber));
		((TextView) findViewById(R.id.info)).setText(topUpManager.amountInfo.message);
		findViewById(R.id.confirm).setOnClickListener(new TopUpFlow(this));
		topUpManager.confirmScreen = this;
	}

	@Override
	protected void onDestroy() {
		if (topUpManager.confirmScreen == this) {
			topUpManager.confirmScreen = null;
		}
		super.onDestroy();
	}

	/**
	 * Called with the service's answer off the UI thread.
	 */
	final void showResult(final TopUpResult result) {
		handler.post(new ConfirmSetInfoRunnable(this, result.message));
		handler.post(new ConfirmSetStatusImageRunnable(this, statusImage(result.status)));
	}

	/**
	 * The image of a top-up status: 1 done, 0 failed, any other pending.
	 */
	static int statusImage(final int status) {
		return status == 1 ? R.drawable.ic_mtu_success
				: status == 0 ? R.drawable.ic_mtu_failure : R.drawable.ic_mtu_pending;
	}
}
