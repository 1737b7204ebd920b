/*
 * Drives the top-up tab. onCreate copies the saved credentials into TopUpManager's statics,
 * registers a local receiver for the list, quote and login-failure broadcasts, and starts loading
 * the countries. The receiver calls back into onCountryListReceived and onOperatorListReceived,
 * which fill the spinners. Picking an operator fills the service spinner with that operator's
 * amounts. The next and top-up buttons get listeners built around this activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The top-up tab: loads the service's countries, then the chosen country's operators and their
 * amounts, and asks for the quote of a top-up to the entered mobile number.
 */
public class MobileTopUpActivity extends Activity implements AdapterView.OnItemSelectedListener {

	TopUpManager topUpManager;
	final Handler handler = new Handler();
	int currentStep;
	int requestState;

	Spinner countrySpinner;
	Spinner operatorSpinner;
	Spinner serviceSpinner;
	EditText mobileEdit;
	View countryNextButton;
	View operatorLayout;
	View topUpButton;

	private final BroadcastReceiver receiver = new TopUpBroadcastReceiver(this);

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_main);
		countrySpinner = (Spinner) findViewById(R.id.country);
		operatorSpinner = (Spinner) findViewById(R.id.operator);
		serviceSpinner = (Spinner) findViewById(R.id.service);
		mobileEdit = (EditText) findViewById(R.id.mobile);
		countryNextButton = findViewById(R.id.country_next);
		operatorLayout = findViewById(R.id.operator_layout);
		topUpButton = findViewById(R.id.top_up);

		// The statics are reset on every create, so a later connect logs in with the current
		// settings; missing keys become empty strings.
		final SharedPreferences preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		TopUpManager.userName = preferences.getString("username", "");
		TopUpManager.password = preferences.getString("password", "");
		topUpManager = TopUpManager.getInstance(this);

		countryNextButton.setOnClickListener(new CountryButtonClickListener(this));
		topUpButton.setOnClickListener(new OperatorButtonClickListener(this));
		operatorSpinner.setOnItemSelectedListener(this);

		final IntentFilter filter = new IntentFilter();
		// Each action gets the same ConnectionHandler prefix it is broadcast with.
		for (final String action : new String[] { "TOP_UP_COUNTRY_LIST", "TOP_UP_OPERATOR_LIST",
				"TOP_UP_AMOUNT", "LOGIN_FAILED" }) {
			filter.addAction(ConnectionHandler.ACTION + action);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// Started only after the receiver is registered, so a list broadcast sent during the load
		// is not missed.
		new CountryLoadTask(this).execute(new String[] { "" });
	}

	/**
	 * Leaving the top-up tab ends the link to the service.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// disconnect closes the connection on purpose, so its reader ends without the
		// connection-closed toast.
		topUpManager.disconnect();
		super.onDestroy();
	}

	/**
	 * A new adapter replaces the old one on every call, so earlier choices are dropped.
	 */
	private void fill(final Spinner spinner, final List names) {
		final ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	final void onCountryListReceived() {
		final ArrayList<String> names = new ArrayList<String>();
		for (final Object country : topUpManager.countryList.items) {
			names.add(((CountryItem) country).name);
		}
		fill(countrySpinner, names);
		// Status text and image are set through posts on this activity's handler, so they run on
		// the UI thread.
		handler.post(new TopUpSetInfoRunnable(this, getString(R.string.connected_to_service)));
		handler.post(new TopUpSetStatusImageRunnable(this, R.drawable.ic_mtu_success));
	}

	final void onOperatorListReceived() {
		final ArrayList<String> names = new ArrayList<String>();
		for (final Object operator : topUpManager.operatorList.items) {
			names.add(((OperatorItem) operator).getName());
		}
		fill(operatorSpinner, names);
	}

	/**
	 * A chosen operator offers its amounts.
	 */
	public void onItemSelected(final AdapterView parent, final View view, final int position,
			final long id) {
		final ItemList operators = topUpManager.operatorList;
		// Selection can fire before any operator list exists, or with a position past a newer,
		// shorter list; both cases leave the service spinner as it is.
		if (operators != null && position < operators.items.size()) {
			fill(serviceSpinner, Arrays.asList(((OperatorItem) operators.items.get(position)).services));
		}
	}

	public void onNothingSelected(final AdapterView parent) {
	}

	/**
	 * The mobile number must be entered, digits only.
	 */
	final boolean validateInput() {
		// matches needs the whole text to be digits, so empty text or "+4412" fails.
		if (!mobileEdit.getText().toString().matches("\\d+")) {
			mobileEdit.setError(getString(R.string.enter_mobile_number));
			return false;
		}
		return true;
	}

	public void showLog(final View source) {
		// The View parameter gives this the form layout onClick handlers need.
		startActivity(new Intent(this, TopUpLogReportActivity.class));
	}
}
