package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.FileOutputStream;
import java.time.Duration;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsProvider;
import standin.SwitchServer;

/** The invite jobs I1-I2, from the invite tab of RootActivity with contacts in the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	SwitchServer server;
	ActivityController<RootActivity> controller;
	RootActivity root;
	InviteFriendsActivity tab;
	ListView list;
	final List<String[]> smsRequests = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
		server = new SwitchServer("77");
		server.addAccount("alice", "secret", "10.00");
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
				.putString("username", "alice").putString("password", "secret")
				.putString("operatorcode", "77").putString("switch", server.address()).commit();
		Robolectric.setupContentProvider(ContactsProvider.class, Contacts.CONTENT_URI.getAuthority());
		add("Anna", "anna@example.org", "0301", "+49 170 1");
		add("Bob", null, "0302");
		add("Carl", "carl@example.org", "0303");
		controller = Robolectric.buildActivity(RootActivity.class).setup().visible();
		root = controller.get();
		root.getTabHost().setCurrentTabByTag("invite");
		tab = (InviteFriendsActivity) root.getLocalActivityManager().getActivity("invite");
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) tab.findViewById(R.id.invite_list);
		LocalBroadcastManager.getInstance(root).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				smsRequests.add(intent.getStringArrayExtra("to1"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		ContactStore.getInstance(root).close();
		server.close();
	}

	void add(String name, String email, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		Uri contact = root().getContentResolver().insert(Contacts.CONTENT_URI, values);
		values.clear();
		values.put("contact_id", contact.getLastPathSegment());
		for (String number : numbers) {
			values.put("data1", number);
			root().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
		if (email != null) {
			values.put("data1", email);
			root().getContentResolver().insert(Email.CONTENT_URI, values);
		}
	}

	static Context root() {
		return RuntimeEnvironment.getApplication();
	}

	void tick(int... rows) {
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		}
	}

	void confirm(String typed) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null) {
			((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mView")).setText(typed);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tickedContactsGetSmsInvitesToTheirFirstNumbersOrOneMail() throws Exception {
		tick(0, 1);
		TextView status = (TextView) tab.findViewById(R.id.info);
		for (int i = 0; i < 300 && !status.getText().toString().equals("Registered"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View screen = root.getWindow().getDecorView();
		screen.jumpDrawablesToCurrentState();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/invite.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tab.findViewById(R.id.invite_sms).performClick();
		confirm(null);
		assertArrayEquals(new String[] { "+49 170 1", "0302" }, smsRequests.get(0));
		assertEquals("0302", lastSms());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("on Mobile Dialer"));

		tick(2);
		tab.findViewById(R.id.invite_email).performClick();
		confirm(null);
		Intent mail = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "anna@example.org", "carl@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void theMenuInvitesATypedNumberBySmsAndATypedAddressByMail() {
		Menu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		tab.onOptionsItemSelected(menu.findItem(R.id.send_sms));
		confirm("0170 555");
		assertEquals("0170 555", lastSms());

		tab.onOptionsItemSelected(menu.findItem(R.id.send_email));
		confirm("dora@example.org");
		Intent mail = shadowOf((Activity) root).getNextStartedActivity();
		assertArrayEquals(new String[] { "dora@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void aMailInviteToContactsWithoutAddressOnlyToasts() {
		tick(1);
		tab.findViewById(R.id.invite_email).performClick();
		assertEquals(tab.getString(R.string.no_email_alert), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
