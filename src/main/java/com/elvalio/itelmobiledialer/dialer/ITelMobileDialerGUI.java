/*
 * Dialpad screen hosted inside a parent RootActivity, which it reaches through getParent() casts
 * to place calls, finish the app and show messages. Keypad buttons and hardware keys play a DTMF
 * tone and edit the number held in numberView, which is capped at 22 characters. Calls from other
 * threads (rate, state, refresh, clear) reuse Runnables built in onCreate and post them to
 * uiHandler, so those setters must not run before onCreate. Dialogs are built by integer id in
 * onCreateDialog, and contactNumbers carries a picked contact from onActivityResult into dialog 4.
 * The registration text is kept in the static registrationState, which InviteFriendsActivity also
 * reads.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.customview.ViewConfigurator;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.List;

public class ITelMobileDialerGUI extends FragmentActivity implements
		View.OnLongClickListener {
	DynamicTextView primaryText;
	private HangupTask hangupTask;
	private StartupTask startupTask;
	Button callButton;
	Button secondaryButton;
	Button addContactButton;
	DynamicTextView dialedText;
	DynamicTextView statusView;
	private RateUpdater rateUpdater;
	private RefreshUpdater refreshUpdater;

	private StateUpdater stateUpdater;

	private ClearUpdater clearUpdater;

	public NumberView numberView;

	StringBuilder numberBuffer;

	DtmfPlayer tonePlayer;

	boolean finishing;

	View container;

	String statusMessage;
	String rateInfo;

	TextView rateView;
	TextView costView;

	String pendingNumber;
	public Handler uiHandler;

	public SharedPreferences preferences;

	List contactNumbers;

	public static boolean active = true;

	boolean needsReconnect = false;

	PopupWindow popupWindow;

	/**
	 * Static so other activities, such as the invite screen, can show the same registration text;
	 * written only by setStatus.
	 */
	public static String registrationState;

	private void playTone(int tone) {
		tonePlayer.play(tone);
	}

	/**
	 * Dials with mode 1, the same mode used by the call button and the CALL key.
	 */
	static void callNumber(final ITelMobileDialerGUI gui, final String number) {
		gui.dial(number, 1);
	}

	/**
	 * Three cases: a number over 22 characters only shows an error; an empty field is refilled
	 * with the last number from ContactStore without dialling, so a second press redials it (for
	 * example "" becomes "12345"); otherwise the "alwaysask" preference chooses between routing
	 * dialog 14 and dialling at once.
	 */
	final void dial(String number, int mode) {
		if (number.length() > 22) {
			setMessage(getString(R.string.dialed_number_too_long));
		} else if (number.length() == 0) {
			final String numberString = ContactStore.getInstance(this)
					.getLastNumber();
			if (numberString.length() != 0) {
				setNumber(numberString);
			}
		} else {
			// The preference stores a radio button id, and when it is absent the default makes the
			// call go out directly.
			final int choice = preferences.getInt("alwaysask",
					R.id.always_ask_no);
			if (choice == R.id.always_ask_yes) {
				showDialog(14);
			} else {
				dialRoot(number, mode);
			}
		}
	}

	static void setOperatorCode(final ITelMobileDialerGUI gui, final String operatorCode) {
		((RootActivity) gui.getParent()).setOperatorCode(operatorCode);
	}

	final void dialRoot(String number, int mode) {
		((RootActivity) getParent()).dial(number, mode);
		setNumber("");
	}

	static void updateRateFromRoot(final ITelMobileDialerGUI gui) {
		// The rate runnable is posted before the refresh runnable, and the handler queue runs them
		// in that order.
		gui.setRate(((RootActivity) gui.getParent()).getRate());
		gui.refresh();
	}

	final synchronized void reconnect() {
		((RootActivity) getParent()).reregister();
	}

	/**
	 * Runs only when a non-empty selection spans the whole text, so a key press replaces a fully
	 * selected number instead of inserting into it.
	 */
	private void clearIfAllSelected() {
		final int length = numberView.getText().length();
		final int selectionStart = numberView.getSelectionStart();
		final int selectionEnd = numberView.getSelectionEnd();

		if (selectionStart == 0 && selectionEnd == length
				&& selectionStart != selectionEnd) {
			numberView.setText("");
		}
	}

	/**
	 * Inserts at the cursor and moves the cursor past the new character; for example "123" with
	 * the cursor at 1 plus "9" gives "1923" with the cursor at 2. Once the text reaches 22
	 * characters, further input is dropped without any message.
	 */
	private synchronized void insertDigit(final String digit) {
		final NumberView numberView = this.numberView;
		final String text = numberView.getText().toString();
		final int length = text.length();
		final int selectionStart = numberView.getSelectionStart();
		if (22 > length) {
			if (selectionStart < length) {
				final StringBuffer stringBuffer = new StringBuffer(text);
				stringBuffer.insert(selectionStart, digit);
				numberView.setText(stringBuffer);
				numberView.setSelection(selectionStart + 1);
			} else if (selectionStart == length) {
				numberView.append(digit);
			}
		}
	}

	private synchronized void deleteDigit() {
		numberView.clearLast();
	}

	final void finishApp() {
		// The flag is set before the parent is asked to finish every activity, and only then does
		// this one finish.
		finishing = true;
		((RootActivity) getParent()).finishAll();
		finish();
	}

	// Marks that registration must be renewed on the next resume
	static boolean requestReconnect(final ITelMobileDialerGUI gui) {
		gui.needsReconnect = true;
		return true;
	}

	public final synchronized void setNumber(final String number) {
		numberView.setText(number);

		// Placing the cursor at the end makes later key presses append rather than insert.
		numberView.setSelection(number.length());
	}

	/**
	 * Registered in onCreate for SIPProvider.DIALPAD_ACTION local broadcasts and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

	public final void setStateFlag(final boolean registered) {
		// The same stateUpdater instance is reused, so if two calls arrive before it runs, both
		// runs see the latest flag.
		stateUpdater.registered = registered;
		uiHandler.post(stateUpdater);
	}

	public final void setMessage(final String msg) {
		showMessage(msg);
	}

	public final void notifyRegistration(final boolean registered) {
		((RootActivity) getParent()).setRegistered(registered);
	}

	public final void clearDisplay() {
		uiHandler.post(clearUpdater);
	}

	public final void setStatus(final String text) {
		// The static is updated even while statusView is still unbound. This runs on the caller's
		// thread and is not posted to the handler.
		registrationState = text;

		if (statusView != null) {
			statusView.setText(registrationState);
		}
	}

	public final synchronized String getNumber() {
		return numberView.getText().toString();
	}

	public final void setRate(final String rate) {
		rateInfo = rate;
		uiHandler.post(rateUpdater);
	}

	public final void refresh() {
		uiHandler.post(refreshUpdater);
	}

	public final void showMessage(final String text) {
		((RootActivity) getParent()).showMessage(text);
	}

	Runnable resetRunnable = new ResetRunnable(this);

	/**
	 * An "undefined" rate clears both views. Otherwise the cost is the balance divided by the
	 * rate, rounded to two decimals, and it is posted only while a number is entered.
	 */
	public final void updateCost(final String rate) {
		String stringCost;

		if (rate.equalsIgnoreCase(getString(R.string.undefined))) {
			rateView.setText("");
			costView.setText("");
		} else {
			float cost = 0;
			try {
				// If either string fails to parse, cost stays 0 and "0.0" is shown.
				cost = Float.parseFloat(SIPProvider.balance)
						/ Float.parseFloat(rate);
			} catch (final NumberFormatException e) {

			}

			// round to two decimal places
			cost = Math.round(cost * 100) / 100f;

			stringCost = Float.toString(cost);

			if (numberView.getText().length() != 0) {
				uiHandler.post(new CostUpdater(this, rate, stringCost));
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// The picker list holds the contact name at index 0 and the numbers after it. A single
			// number, such as "+1 (555) 010", is stripped of non-digits to "1555010". With more
			// than one number, dialog 4 is removed before it is shown so it is rebuilt from the
			// new list and not reused from the cached one.
			case 0:
				contactNumbers = ContactPicker.getInstance().pick(this,
						data.getData());

				int count = contactNumbers.size();
				if (count < 2) {
					Toast.makeText(this, R.string.no_number_found,
							Toast.LENGTH_LONG).show();
				} else if (count == 2) {
					setNumber(((String) contactNumbers.get(1)).replaceAll(
							"\\D", ""));
				} else {
					removeDialog(4);
					showDialog(4);
				}

				break;
			case 1:
				break;
			case 2:
				final Object number = data.getExtras().get("number");
				if (number != null) {
					setNumber(number.toString());
				}
				break;
			// Result code 15 closes the whole application through finishApp.
			case 15:
				finishApp();
				break;
			}
		else if (resultCode == RESULT_CANCELED)
			switch (requestCode) {
			case 1:
				// A cancelled request 1 with an empty username or password triggers the
				// empty-credentials prompt.
				if (preferences.getString("username", "").length() == 0
						|| preferences.getString("password", "").length() == 0) {
					showDialog(13);
				}
			}
	}

	/**
	 * Digit buttons pass tone indexes 0 to 9, with 10 for star and 11 for hash. They clear a fully
	 * selected number first, so the new digit replaces it.
	 */
	public void onClick(final View source) {
		switch (source.getId()) {
		case R.id.button_1:
			playTone(1);
			clearIfAllSelected();
			insertDigit("1");
			break;

		case R.id.button_2:
			playTone(2);
			clearIfAllSelected();
			insertDigit("2");
			break;

		case R.id.button_3:
			playTone(3);
			clearIfAllSelected();
			insertDigit("3");
			break;
		case R.id.button_4:
			playTone(4);
			clearIfAllSelected();
			insertDigit("4");
			break;
		case R.id.button_5:
			playTone(5);
			clearIfAllSelected();
			insertDigit("5");
			break;
		case R.id.button_6:
			playTone(6);
			clearIfAllSelected();
			insertDigit("6");
			break;
		case R.id.button_7:
			playTone(7);
			clearIfAllSelected();
			insertDigit("7");
			break;
		case R.id.button_8:
			playTone(8);
			clearIfAllSelected();
			insertDigit("8");
			break;
		case R.id.button_9:
			playTone(9);
			clearIfAllSelected();
			insertDigit("9");
			break;
		case R.id.button_star:
			playTone(10);
			clearIfAllSelected();
			insertDigit("*");
			break;
		case R.id.button_0:
			playTone(0);
			clearIfAllSelected();
			insertDigit("0");
			break;
		case R.id.button_hash:
			playTone(11);
			clearIfAllSelected();
			insertDigit("#");
			break;
		case R.id.add_contact:
			// With the VIDEO preference on, this button places a video call instead of adding a
			// contact.
			if (SIPProvider.getPreference().VIDEO) {
				dial(getNumber(), RootActivity.VIDEO_CALL);
			} else {
				// API levels above 7 use the ContactsContract insert-or-edit screen; older ones
				// fall back to the legacy People URI.
				if (android.os.Build.VERSION.SDK_INT > 7) {
					final Intent i = new Intent(
							Intent.ACTION_INSERT_OR_EDIT);
					i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					i.putExtra(ContactsContract.Intents.Insert.PHONE, getNumber());
					startActivity(i);
				} else {
					final Intent i = new Intent(Intent.ACTION_INSERT,
							Contacts.People.CONTENT_URI);
					i.putExtra("number", getNumber());
					startActivity(i);
				}
			}
			break;
		case R.id.call:
			dial(getNumber(), 1);
			break;
		case R.id.delete:
			deleteDigit();
			break;
		}

		// Focus goes back to the number field after every click so hardware key presses keep
		// editing it.
		numberView.requestFocus();
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first because the updaters and startupTask below all post to it; startupTask
		// runs only after onCreate returns and the main looper picks it up.
		uiHandler = new Handler(getMainLooper());
		tonePlayer = new DtmfPlayer();
		ViewConfigurator.configure(this, getSupportLoaderManager());

		getSystemService(Context.KEYGUARD_SERVICE);

		Thread.currentThread().setName("GUI Thread");

		preferences = getApplicationContext().getSharedPreferences(
				"MobileDialer", MODE_PRIVATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter(SIPProvider.DIALPAD_ACTION));

		dialTask = new DialTask(this);
		hangupTask = new HangupTask(this);

		rateUpdater = new RateUpdater(this);

		refreshUpdater = new RefreshUpdater(this);

		routeTask = new RouteTask(this);
		stateUpdater = new StateUpdater(this);
		clearUpdater = new ClearUpdater(this);
		startupTask = new StartupTask(this);
		uiHandler.post(startupTask);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// An id with no case returns null.
		AlertDialog dialog = null;

		switch (id) {

		case 3:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
			final EditText editText = new EditText(this);

			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setHint(R.string.operator_code_hint);

			builder.setPositiveButton(android.R.string.ok, new OperatorCodeListener(this, editText));
			builder.setOnCancelListener(new OperatorCodeCancelListener(this));
			dialog = builder.create();
			dialog.setView(editText, 10, 10, 10, 10);

			break;
		case 4:
			// The name is removed from contactNumbers here, so the list is changed in place and
			// this dialog must be rebuilt after every new pick, as onActivityResult does.
			final String name = (String) contactNumbers.remove(0);
			dialog = new AlertDialog.Builder(this)
					.setTitle(name)
					.setIcon(R.drawable.icon)
					.setItems((String[]) contactNumbers.toArray(new String[0]),
							new NumberChoiceListener(this)).create();
			break;
		case 7:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.exit_confirmation)
					.setTitle(R.string.exit_title)
					.setPositiveButton(R.string.yes_button, new ExitConfirmListener(this))
					.setNegativeButton(R.string.no_button, null).create();

			break;
		case 12:
			// Cannot be cancelled, so the user has to choose either connect or exit.
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.no_network_alert)
					.setTitle(R.string.no_network_title)
					.setCancelable(false)
					.setPositiveButton(R.string.connect_button, new NetworkConnectListener(this))
					.setNegativeButton(R.string.exit_button, new NetworkExitListener(this))
					.create();

			break;
		case 13:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.empty_credential_title)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.empty_credential_alert)
					.setPositiveButton(R.string.yes_button, new CredentialYesListener(this))
					.setNegativeButton(R.string.no_button, new CredentialNoListener(this))
					.setOnCancelListener(new CredentialCancelListener(this)).create();

			break;

		case 14:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.call_routing_title)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.call_routing_message)
					.setPositiveButton(R.string.call_routing_voip,
							new VoipRouteListener(this))
					.setNegativeButton(R.string.call_routing_callthrough,
							new CallThroughRouteListener(this))
					.setOnCancelListener(new RouteCancelListener(this)).create();
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes a startupTask that is still pending so it cannot run after the activity is
		// destroyed.
		uiHandler.removeCallbacks(startupTask);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The device's character map turns the key code into a digit, so numeric keys from any
		// keyboard insert digits. Digit, star and hash are checked before DEL, CALL, ENDCALL and
		// BACK, so a key that maps to one of those characters never reaches the later branches.
		final KeyCharacterMap kcm = KeyCharacterMap.load(event.getDeviceId());
		final int keyChar = kcm.getNumber(keyCode);
		boolean consumed = true;
		if (keyChar >= '0' && keyChar <= '9' || keyChar == '*' || keyChar == '#') {
			clearIfAllSelected();
		}
		if (keyChar >= '0' && keyChar <= '9') {
			playTone(keyChar - '0');
			insertDigit(Character.toString((char) keyChar));
		} else if (keyChar == '*') {
			playTone(10);
			insertDigit(Character.toString((char) keyChar));
		} else if (keyChar == '#') {
			playTone(11);
			insertDigit(Character.toString((char) keyChar));
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			deleteDigit();
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			dial(getNumber(), 1);
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			((RootActivity) getParent()).endCall();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK is consumed and asks for exit confirmation instead of closing the activity
			// directly.
			showDialog(7);
		} else {
			// Keys that are not handled return false without passing through super.onKeyDown.
			consumed = false;
		}

		return consumed;
	}

	public boolean onLongClick(final View source) {
		// A long press on the view this listener is attached to clears the whole number.
		setNumber("");
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private DialTask dialTask;

	private RouteTask routeTask;

	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.activityResumed();

		// A reconnect request from requestReconnect is carried out once, then the flag is reset.
		// After that, the parent and the status text are synced with SIPProvider.registered.
		if (needsReconnect) {

			reconnect();
			needsReconnect = false;
		}
		notifyRegistration(SIPProvider.registered);
		setStatus(SIPProvider.registered ? getString(R.string.registered)
				: getString(R.string.registering));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
