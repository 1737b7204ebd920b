/*
 * Tests the dial pad ITelMobileDialerGUI inside RootActivity's "dialer" tab against a local switch
 * server, with alice signed in and a rate of 0.25 for prefix 49. start registers a receiver that
 * counts dial-pad broadcasts carrying "registered", builds RootActivity and fetches the dial-pad
 * activity; registered also waits for registration. The tests cover good, wrong and missing
 * credentials, the operator-code dialog, key entry with tones, calling and its length limit, the
 * route dialog, contact picking, rate and cost, adding a contact, exit on Back and the no-network
 * dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.ims.ChatTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.ims.ChatTest;
import com.elvalio.itelmobiledialer.phonebook.ContactsTest;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsProvider;
import standin.SwitchServer;

/** The dial-pad jobs D1-D11, from RootActivity against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	SwitchServer server;
	SharedPreferences preferences;
	ActivityController<RootActivity> controller;
	RootActivity root;
	ITelMobileDialerGUI gui;
	/**
	 * Counted by start's receiver; the wrong-password test waits for it to turn positive as the
	 * sign that a registration result arrived.
	 */
	int stateBroadcasts;

	@Before
	public void setUp() throws Exception {
		server = ChatTest.signIn("alice", "secret", "10.00");
		server.addRate("49", "0.25");
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0);
	}

	@After
	public void tearDown() throws Exception {
		// controller is set by start, which every test calls directly or through registered.
		controller.destroy();
		ContactStore.getInstance(root).close();
		server.close();
	}

	void start() {
		// Registered on the application context, not on an activity, and never unregistered here.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				stateBroadcasts += intent.hasExtra("registered") ? 1 : 0;
			}
		}, new IntentFilter(SIPProvider.DIALPAD_ACTION));
		controller = Robolectric.buildActivity(RootActivity.class).setup();
		root = controller.get();
		gui = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialer");
	}

	void registered() throws InterruptedException {
		start();
		until(() -> SIPProvider.registered);
	}

	void type(int... ids) {
		for (int id : ids) {
			gui.findViewById(id).performClick();
		}
	}

	void press(int which) {
		// Clicks a button of the most recent alert dialog, then drains the looper so the work it
		// posts runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startRegistersWithTheStoredCredentials() throws Exception {
		start();
		until(() -> "Registered".equals(gui.statusView.getText().toString()));
		assertEquals("10.00", SIPProvider.balance);
		View call = gui.findViewById(R.id.call);
		CallTest.assertOnScreen(call);
		// The call button must be as tall as a digit key, within 1 pixel.
		assertEquals(gui.findViewById(R.id.button_1).getHeight(), call.getHeight(), 1);
	}

	@Test
	public void wrongPasswordLeavesTheDialerUnregistered() throws Exception {
		preferences.edit().putString("password", "wrong").commit();
		start();
		until(() -> stateBroadcasts > 0);
		assertFalse(SIPProvider.registered);
		// A failed registration must leave the status at "Registering…" instead of changing it to
		// "Registered".
		assertEquals("Registering…", gui.statusView.getText().toString());
	}

	@Test
	public void emptyCredentialsLeadToTheSettingsAndWhatIsSavedRegisters() throws Exception {
		preferences.edit().putString("username", "").commit();
		start();
		// With an empty username a dialog appears whose positive button opens the settings for
		// result with request code 1; a cancelled result must show the dialog again.
		press(AlertDialog.BUTTON_POSITIVE);
		IntentForResult request = shadowOf((Activity) root).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		gui.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
		((EditText) settings.findViewById(R.id.username)).setText("alice");
		// save is called directly, as the screen's save button would call it.
		settings.save(null);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		gui.onActivityResult(1, Activity.RESULT_OK, null);
		// The pause and resume cycle comes before registration is awaited with the saved name.
		controller.pause().resume();
		until(() -> SIPProvider.registered);
	}

	@Test
	public void operatorCodeDialogKeepsTheCodeAndRegistersWithIt() throws Exception {
		preferences.edit().remove("operatorcode").commit();
		start();
		// The dialog's text field is reached through AlertDialog's private fields mAlert and
		// mView.
		Object alert = ReflectionHelpers.getField(ShadowAlertDialog.getLatestAlertDialog(), "mAlert");
		((EditText) ReflectionHelpers.getField(alert, "mView")).setText("77");
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> SIPProvider.registered);
		assertEquals("77", preferences.getString("operatorcode", ""));
	}

	@Test
	public void keysAndHardwareKeysInsertAtTheCursorWithTones() throws Exception {
		start();
		// Types "12*", moves the cursor to 1 and inserts "#" for "1#2*", then hardware key 5 goes
		// in after the "#" for "1#52*"; the five keys played five tones. Delete then gives "1#52".
		type(R.id.button_1, R.id.button_2, R.id.button_star);
		gui.numberView.setSelection(1);
		type(R.id.button_hash);
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertEquals("1#52*", gui.getNumber());
		assertEquals(5, ShadowToneGenerator.getPlayedTones().size());
		type(R.id.delete);
		assertEquals("1#52", gui.getNumber());
		// With all text selected, a key or a hardware key replaces the whole selection.
		gui.numberView.selectAll();
		type(R.id.button_7);
		assertEquals("7", gui.getNumber());
		gui.numberView.selectAll();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertEquals("5", gui.getNumber());
		// 22 characters is the limit: a 23rd typed digit is ignored, and a long press on delete
		// clears everything.
		gui.setNumber("1234567890123456789012");
		type(R.id.button_3);
		assertEquals(22, gui.getNumber().length());
		gui.findViewById(R.id.delete).performLongClick();
		assertEquals("", gui.getNumber());
	}

	@Test
	public void callSendsTheNumberToTheSwitch() throws Exception {
		registered();
		gui.setNumber("4930123");
		type(R.id.call);
		// The server records each call as "caller>callee"; after a call the field is emptied.
		until(() -> server.calls.contains("alice>4930123"));
		assertEquals("", gui.getNumber());
		// A "startcall" broadcast dials directly, without the number field.
		LocalBroadcastManager.getInstance(root).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "4930999"));
		until(() -> server.calls.contains("alice>4930999"));

		// Call with an empty field refills the last number dialed, here 4930999; a 23-character
		// number is refused with a toast.
		type(R.id.call);
		assertEquals("4930999", gui.getNumber());
		gui.setNumber("12345678901234567890123");
		type(R.id.call);
		assertEquals("The number is too long: at most 22 characters.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeDialogDialsOverVoipOrThroughThePhoneLine() throws Exception {
		// With always_ask_yes, Call opens a route dialog: positive dials through the switch and
		// opens the call screen, negative starts the phone's own ACTION_CALL with a tel: URI.
		preferences.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
		registered();
		gui.setNumber("4930");
		type(R.id.call);
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> server.calls.contains("alice>4930"));
		assertEquals(CallFrameGUIActivity.class.getName(),
				shadowOf((Activity) root).getNextStartedActivity().getComponent().getClassName());
		gui.setNumber("4931");
		type(R.id.call);
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent call = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4931", call.getDataString());
	}

	@Test
	public void pickedContactFillsTheNumberOrOffersItsNumbers() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// With one number, picking fills in only its digits: "+1 (555) 010" becomes "1555010".
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactsTest.add("Bob", "+1 (555) 010"));
		start();
		gui.findViewById(R.id.pick_contact).performClick();
		IntentForResult pick = shadowOf((Activity) root).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick uses request code 0, while the settings screen uses 1.
		assertEquals(0, pick.requestCode);
		gui.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("1555010", gui.getNumber());

		ContentValues phone = new ContentValues();
		phone.put("contact_id", contact.getLastPathSegment());
		phone.put("data1", "030-1234");
		root.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		// With a second number stored, picking offers a list; item 1 is "030-1234", which becomes
		// "0301234".
		gui.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(contact));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		assertEquals("0301234", gui.getNumber());
	}

	@Test
	public void rateOfTheTypedNumberComesFromTheSwitchWithItsCost() throws Exception {
		registered();
		type(R.id.button_4, R.id.button_9, R.id.button_1);
		// Typing "491" matches prefix 49; 40.0 equals the 10.00 balance divided by the 0.25 rate.
		until(() -> "40.0".equals(gui.costView.getText().toString()));
		assertEquals("0.25", gui.rateView.getText().toString());
		gui.setNumber("");
		// Clearing the number must clear the rate as well.
		until(() -> gui.rateView.getText().length() == 0);
	}

	@Test
	public void addContactOpensTheSystemContactScreenWithTheNumber() throws Exception {
		start();
		gui.setNumber("4930");
		type(R.id.add_contact);
		Intent insert = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
		assertEquals("4930", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void backAsksAndYesEndsTheApp() throws Exception {
		start();
		// Back on the dial pad asks first; confirming finishes both the dial pad and RootActivity.
		gui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(root.isFinishing());
		assertTrue(gui.isFinishing());
	}

	@Test
	public void noNetworkDialogReconnectsOrExits() throws Exception {
		// With the server closed before start, registration fails and a dialog appears; a new
		// server is then saved under "switch" and the positive button reconnects to it.
		server.close();
		start();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server = new SwitchServer("77");
		server.addAccount("alice", "secret", "10.00");
		preferences.edit().putString("switch", server.address()).commit();
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> SIPProvider.registered);

		// Losing the server again shows the dialog with the state back at registering, and the
		// negative button ends the app.
		server.close();
		until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(gui.getString(R.string.registering), gui.registrationState);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(root.isFinishing());
	}
}
