package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.ims.ChatTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Start;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.ChatTest;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.text.DateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SwitchServer;
import standin.TopUpService;

/** The top-up jobs T1-T3, from the top-up tab of RootActivity against the top-up service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopUpTest {

	SwitchServer switchServer;
	TopUpService service;
	SharedPreferences preferences;
	ActivityController<RootActivity> controller;
	RootActivity root;
	MobileTopUpActivity tab;

	@Before
	public void setUp() throws Exception {
		// Clearing the static instance means each test starts with a new TopUpManager instead of
		// one left over from the test before.
		ReflectionHelpers.setStaticField(TopUpManager.class, "instance", null);
		switchServer = ChatTest.signIn("alice", "secret", "10.00");
		service = new TopUpService();
		service.addAccount("alice", "secret");
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0);
		// Written before the tab opens, so the manager connects to this test's service.
		preferences.edit().putString("topup", service.address()).commit();
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		ContactStore.getInstance(root).close();
		service.close();
		switchServer.close();
	}

	void openTab() {
		controller = Robolectric.buildActivity(RootActivity.class).setup();
		root = controller.get();
		root.getTabHost().setCurrentTabByTag("topup");
		tab = (MobileTopUpActivity) root.getLocalActivityManager().getActivity("topup");
	}

	/** Germany, O2, 25, a number: the quote opens the confirm screen. */
	ConfirmTopUpActivity quote() throws Exception {
		openTab();
		// The spinners fill asynchronously, so each step waits until its entries arrive: two
		// countries here and two operators below.
		until(() -> tab.countrySpinner.getCount() == 2);
		tab.countryNextButton.performClick();
		until(() -> tab.operatorSpinner.getCount() == 2);
		tab.operatorSpinner.setSelection(1);
		// Running the main looper lets the operator selection take effect before the poll for the
		// amounts below.
		shadowOf(Looper.getMainLooper()).idle();
		until(() -> "25".equals(tab.serviceSpinner.getItemAtPosition(1)));
		tab.serviceSpinner.setSelection(1);
		tab.mobileEdit.setText("491701234567");
		tab.topUpButton.performClick();
		// The confirm screen is started asynchronously after the button click, so the test polls
		// for the request.
		until(() -> shadowOf((Activity) root).peekNextStartedActivityForResult() != null);
		IntentForResult request = shadowOf((Activity) root).getNextStartedActivityForResult();
		assertEquals(12322, request.requestCode);
		// The operator chosen at position 1 travels to the confirm screen under the key
		// "opeartor_index".
		assertEquals(1, request.intent.getIntExtra("opeartor_index", -1));
		return Robolectric.buildActivity(ConfirmTopUpActivity.class, request.intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int statusImage(Activity screen) {
		// Returns the resource id that the status icon's background was created from, so tests can
		// tell the success and failure drawables apart.
		return shadowOf(((ImageView) screen.findViewById(R.id.registration_status)).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void countryOperatorAndQuoteLeadToTheConfirmScreen() throws Exception {
		ConfirmTopUpActivity confirm = quote();
		Start.write(root, "target/topup.png");
		assertEquals("Country: Germany\nOperator: O2\nAmount: 25\nMobile: 491701234567", text(confirm, R.id.details));
		assertEquals("25 EUR to 491701234567 costs 27.50", text(confirm, R.id.info));
	}

	@Test
	public void refusedConnectionShowsNotConnected() throws Exception {
		// The service is closed before the tab opens, so the connection is refused and the tab
		// must finish after its toast.
		service.close();
		openTab();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Not connected to the top-up service.", ShadowToast.getTextOfLatestToast());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void wrongLoginFailsAndClosesTheScreen() throws Exception {
		// Replaces the password the login sends; the tab must again finish after its toast.
		preferences.edit().putString("password", "wrong").commit();
		openTab();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Top-up login failed: check username and password.", ShadowToast.getTextOfLatestToast());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void declinedUnlessApprovedAndLogged() throws Exception {
		ConfirmTopUpActivity confirm = quote();
		confirm.findViewById(R.id.confirm).performClick();
		// Without an approval, the top-up is declined and the screen shows the failure icon.
		until(() -> text(confirm, R.id.info).equals("Top-up declined"));
		assertEquals(R.drawable.ic_mtu_failure, statusImage(confirm));

		service.approve(1);
		// Disconnecting makes the second confirm go through a fresh connection after the approval.
		tab.topUpManager.disconnect();
		confirm.findViewById(R.id.confirm).performClick();
		until(() -> text(confirm, R.id.info).equals("Top-up done"));
		assertEquals(R.drawable.ic_mtu_success, statusImage(confirm));
		Start.write(confirm, "target/topup-confirm.png");
		Cursor log = ContactStore.getInstance(root).getTopUps();
		// Both attempts, declined and done, are logged, so the log holds two rows.
		assertEquals(2, log.getCount());
		log.moveToFirst();
		// The first row must carry the number, the amount, and 1 in its fourth column.
		assertEquals("491701234567 25 1", log.getString(1) + " " + log.getString(2) + " " + log.getInt(3));
		log.close();
	}

	@Test
	public void logByDateWithPendingTopUpsUpdated() throws Exception {
		// 86,400,000 ms is 24 hours, so this entry falls on the day before the test's own top-up.
		long yesterday = System.currentTimeMillis() - 86_400_000L;
		ContactStore.getInstance(RuntimeEnvironment.getApplication()).addTopUp("4412345678", "10", 0, yesterday, "X1");
		service.approve(2);
		ConfirmTopUpActivity confirm = quote();
		confirm.findViewById(R.id.confirm).performClick();
		until(() -> text(confirm, R.id.info).equals("Top-up pending"));
		// The service's first recorded id is settled with 1 after the screen has shown pending, so
		// the app's log is out of date until the report updates it.
		service.settle(service.ids.get(0), 1);

		tab.findViewById(R.id.top_up_log).performClick();
		Intent open = shadowOf((Activity) root).getNextStartedActivity();
		TopUpLogReportActivity report = Robolectric.buildActivity(TopUpLogReportActivity.class, open).setup().get();
		until(() -> text(report, R.id.info).equals("Pending top-ups: 0"));
		ListView list = report.findViewById(R.id.log);
		// Four children: a date header for today, today's top-up, a header for yesterday, and
		// yesterday's entry, in that order.
		until(() -> list.getChildCount() == 4);
		Start.write(report, "target/topup-log.png");
		DateFormat day = DateFormat.getDateInstance();
		// Headers must use the default locale's date format, the same one the test formats with.
		assertEquals(day.format(new Date()), ((TextView) list.getChildAt(0)).getText().toString());
		// The settled top-up must now show the success icon.
		assertEquals(R.drawable.ic_mtu_success, shadowOf(list.getChildAt(1).findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
		assertEquals(day.format(new Date(yesterday)), ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("Amount: 10", ((TextView) list.getChildAt(3).findViewById(R.id.pcl_duration)).getText().toString());
	}
}
