/*
 * Loads six text fields from the "MobileDialer" preferences, with "" when a key is missing. It
 * also loads the route radio group. save writes them all back in one commit. CredentialYesListener
 * opens this screen with request 1. An empty username or password saved here makes StartupTask
 * show dialog 13 again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Edits the account, the switch's and the top-up service's addresses ("host:port"), the picture server's URL, and
 * whether the route is asked for each call. Save returns RESULT_OK; Back returns RESULT_CANCELED.
 */
public class SettingsActivity extends Activity {

	/**
	 * KEYS and FIELDS are parallel: index i pairs key i with view i, e.g. index 3 "switch" with
	 * switch_address. Both arrays must keep the same length and order.
	 */
	private static final String[] KEYS = { "username", "password", "operatorcode", "switch",
			"topup", "pictureurl" };
	private static final int[] FIELDS = { R.id.username, R.id.password, R.id.operator_code,
			R.id.switch_address, R.id.topup_address, R.id.picture_url };

	private SharedPreferences preferences;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(preferences.getString(KEYS[i], ""));
		}
		((RadioGroup) findViewById(R.id.always_ask)).check(preferences.getInt("alwaysask",
				R.id.always_ask_no));
	}

	public void save(final View source) {
		final SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putString(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
		}
		// The value stored is the checked button's view id, or -1 if none is checked; onCreate
		// checks that id again on the next open.
		editor.putInt("alwaysask", ((RadioGroup) findViewById(R.id.always_ask))
				.getCheckedRadioButtonId());
		editor.commit();
		// Back is not overridden, so it leaves the preferences untouched.
		setResult(RESULT_OK);
		finish();
	}
}
