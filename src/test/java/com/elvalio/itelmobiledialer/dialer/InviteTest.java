/*
 * Drives the invite tab of RootActivity under Robolectric, against a SwitchServer and a
 * ContactsProvider registered for the contacts authority. Setup writes the sign-in settings, adds
 * three contacts, opens the tab and records every "to1" array sent on the dialer GUI broadcast.
 * Each SMS invite is observed both through that broadcast and through the SmsManager shadow. Tests
 * tick list rows, press the SMS or mail button or a menu item, and answer the confirmation dialog
 * through confirm. They then read the broadcast, the last SMS or the started send intent.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.phonebook.ContactsTest;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsProvider;
import standin.SwitchServer;

/** The invite jobs I1-I2, from the invite tab of RootActivity with contacts in the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/**
	 * Its address goes into the "switch" setting; tearDown closes it.
	 */
	SwitchServer server;
	ActivityController<RootActivity> controller;
	InviteFriendsActivity tab;
	ListView list;
	/**
	 * Filled by the receiver registered in setUp, one array per broadcast in arrival order; the
	 * SMS test reads index 0.
	 */
	final List<String[]> smsRequests = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Clearing the ContactStore singleton field before anything touches it gives each test its
		// own store; tearDown closes the one in use.
		ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
		server = new SwitchServer("77");
		// The operator code matches the server's and "switch" holds its address; commit writes at
		// once, so the values are in place before RootActivity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
				.putString("username", "alice").putString("password", "secret")
				.putString("operatorcode", "77").putString("switch", server.address()).commit();
		// Comes before the inserts below and before RootActivity is built, so both use the same
		// ContactsProvider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Anna has an address and two numbers, Bob no address, and Carl an address and one number;
		// the tests treat them as rows 0, 1 and 2 in this order.
		add("Anna", "anna@example.org", "0301", "+49 170 1");
		add("Bob", null, "0302");
		add("Carl", "carl@example.org", "0303");
		// visible() attaches the window so the list lays out its children, which tick needs for
		// getChildAt.
		controller = Robolectric.buildActivity(RootActivity.class).setup().visible();
		controller.get().getTabHost().setCurrentTabByTag("invite");
		// The tab content is an activity hosted by RootActivity's LocalActivityManager, looked up
		// by the same tag.
		tab = (InviteFriendsActivity) controller.get().getLocalActivityManager().getActivity("invite");
		// Runs the work posted by the tab switch, so the list is filled before it is looked up and
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) tab.findViewById(R.id.invite_list);
		// Registered on the tab's LocalBroadcastManager, so it sees the requests the tab sends to
		// the dialer GUI.
		LocalBroadcastManager.getInstance(tab).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				smsRequests.add(intent.getStringArrayExtra("to1"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		ContactStore.getInstance(tab).close();
		server.close();
	}

	/**
	 * Numbers go in through ContactsTest.add, whose returned contact id ties the email row to the
	 * same contact; with a null email no email row is written.
	 */
	void add(String name, String email, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("contact_id", ContactsTest.add(name, numbers));
		values.put("data1", email);
		if (email != null) {
			RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, values);
		}
	}

	/**
	 * Rows are clicked in the given order; getChildAt(row) is the view at position row only while
	 * the list is unscrolled.
	 */
	void tick(int... rows) {
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		}
	}

	/**
	 * The dialog's content view is read from AlertDialog's private mAlert controller and its mView
	 * field, so the view set on the dialog must itself be an EditText.
	 */
	EditText field() {
		return (EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(ShadowAlertDialog.getLatestAlertDialog(), "mAlert"), "mView");
	}

	/**
	 * With null the field keeps what the dialog put in it; after the click, queued main-thread
	 * work runs so sends and started intents are done before the test asserts.
	 */
	void confirm(String typed) {
		if (typed != null) {
			field().setText(typed);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String lastSms() {
		// Robolectric's SmsManager shadow keeps only the parameters of the last text message sent.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
	}

	@Test
	public void tickedContactsGetSmsInvitesToTheirFirstNumbersOrOneMail() {
		// Ticks Anna (row 0) and Bob (row 1).
		tick(0, 1);
		tab.findViewById(R.id.invite_sms).performClick();
		confirm(null);
		// One number per ticked contact, in row order; for Anna that is "+49 170 1" of her two
		// numbers.
		assertArrayEquals(new String[] { "+49 170 1", "0302" }, smsRequests.get(0));
		// The last SMS actually sent goes to Bob's number, the last in the list.
		assertEquals("0302", lastSms());

		// Earlier ticks stay, so Carl joins Anna and Bob; the mail leaves Bob out because he has
		// no address.
		tick(2);
		tab.findViewById(R.id.invite_email).performClick();
		confirm(null);
		// The mail goes out as one ACTION_SEND started from RootActivity, with every address in
		// EXTRA_EMAIL.
		Intent mail = shadowOf((Activity) controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "anna@example.org", "carl@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A closed tab no longer shows the registration state.
		String shown = ((TextView) tab.findViewById(R.id.info)).getText().toString();
		// After the hosted tab activity is destroyed, the broadcasts below must leave its info
		// text as it was.
		controller.get().getLocalActivityManager().destroyActivity("invite", true);
		// Both values are sent, so whichever state the text showed, one of them would change it if
		// the closed tab still reacted.
		for (boolean registered : new boolean[] { true, false }) {
			LocalBroadcastManager.getInstance(tab).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("registered", registered));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown, ((TextView) tab.findViewById(R.id.info)).getText().toString());
		}
	}

	@Test
	public void theMenuInvitesATypedNumberBySmsAndATypedAddressByMail() {
		// RoboMenu lets the options menu be built and its items found without a real action bar.
		Menu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		tab.onOptionsItemSelected(menu.findItem(R.id.send_sms));
		// The typed number replaces whatever the dialog field held.
		confirm("0170 555");
		assertEquals("0170 555", lastSms());
		tab.onOptionsItemSelected(menu.findItem(R.id.send_email));
		// Only the class bits are compared, so variation flags don't matter; the mail field must
		// be plain text, not a number or phone field.
		assertEquals(InputType.TYPE_CLASS_TEXT, field().getInputType() & InputType.TYPE_MASK_CLASS);
		confirm("dora@example.org");
		assertArrayEquals(new String[] { "dora@example.org" }, shadowOf((Activity) controller.get()).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void aMailInviteToContactsWithoutAddressOnlyToasts() {
		// Bob, the only ticked contact, has no address.
		tick(1);
		tab.findViewById(R.id.invite_email).performClick();
		assertEquals(tab.getString(R.string.no_email_alert), ShadowToast.getTextOfLatestToast());
		// No dialog was created in this test, so the toast is the whole response.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
