package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.ChatTest;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.ContactsProvider;
import standin.SwitchServer;

/** The contacts jobs P1-P5, from the contacts tab of RootActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Inserted in this order, with Zoe first and Carl last, so the list's alphabetical order
	 * differs from insertion order. Their eleven first letters are all distinct, which the
	 * side-index test relies on.
	 */
	static final String[] NAMES = { "Zoe", "Anna", "Bert", "Dora", "Emil", "Finn", "Gina", "Hugo", "Ida", "Jan", "Carl" };
	SwitchServer server;
	ActivityController<RootActivity> controller;
	RootActivity root;
	PhonebookActivity tab;
	ContactsFragment list;
	long bob;

	@Before
	public void setUp() throws Exception {
		server = ChatTest.signIn("alice", "secret", "10.00");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		for (int i = 0; i < NAMES.length; i++) {
			// Each name gets the number "0" plus its index; for example, Anna gets "01".
			add(NAMES[i], "0" + i);
		}
		bob = add("Bob", "+49 30 222", "030-333");
		// A contact without numbers; it does not show in the list, which is why the full list
		// counts 12 names: the eleven plus Bob.
		add("Nobody");
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		ContactStore.getInstance(root).close();
		server.close();
	}

	/**
	 * Inserts the contact row, then one phone row per number, linked through the new contact's id
	 * taken from the returned URI, and returns that id. With no numbers, only the contact row is
	 * written.
	 */
	public static long add(String name, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		Uri contact = RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, values);
		for (String number : numbers) {
			values.clear();
			values.put("contact_id", contact.getLastPathSegment());
			values.put("data1", number);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}
		return ContentUris.parseId(contact);
	}

	/**
	 * Polls up to 300 times, each round sleeping 10 ms of real time and advancing the main looper
	 * by 20 ms, then asserts the condition. A condition still false after about 3 s of real time
	 * fails the test.
	 */
	void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	void open() throws Exception {
		controller = Robolectric.buildActivity(RootActivity.class).setup().visible();
		root = controller.get();
		root.getTabHost().setCurrentTabByTag("contacts");
		tab = (PhonebookActivity) root.getLocalActivityManager().getActivity("contacts");
		// The fragments and the list cursor appear asynchronously, so the lookup runs inside the
		// poll and sets list as a side effect once the list has rows.
		until(() -> {
			PhonebookFragment page = (PhonebookFragment) tab.getSupportFragmentManager().findFragmentById(R.id.contacts_container);
			list = (ContactsFragment) page.getChildFragmentManager().findFragmentById(R.id.contacts_list);
			return list != null && list.adapter.getCursor() != null && list.contactList.getChildCount() > 0;
		});
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			// Column 1 of each adapter row is read as the display name.
			names.add(((Cursor) list.adapter.getItem(i)).getString(1));
		}
		return names;
	}

	void click(String name) {
		// The adapter position minus the first visible position gives the child index, so this
		// only reaches rows that are on screen.
		list.contactList.getChildAt(names().indexOf(name) - list.contactList.getFirstVisiblePosition()).performClick();
	}

	ShowDetailsActivity details() throws Exception {
		click("Bob");
		Intent show = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(bob, show.getLongExtra("_id", -1));
		return Robolectric.buildActivity(ShowDetailsActivity.class, show).setup().visible().get();
	}

	@Test
	public void listIsSortedWithPresenceAndTheSideIndexJumpsToALetter() throws Exception {
		// The presence row is keyed by "4930222", the digits of Bob's "+49 30 222", so the list
		// must match Bob's formatted number to this key.
		ContactStore.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO presence VALUES (?, ?, ?)", new Object[] { "4930222", 2, "In a meeting" });
		open();
		// Bob lands at position 2, the row checked below.
		assertEquals(List.of("Anna", "Bert", "Bob", "Carl", "Dora", "Emil", "Finn", "Gina", "Hugo", "Ida", "Jan", "Zoe"), names());
		View row = list.contactList.getChildAt(2);
		until(() -> ((TextView) row.findViewById(R.id.presence_note)).getText().toString().equals("In a meeting"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.presence_icon).getVisibility());
		// Updating by the formatted number must reach the same row and be pushed to the list
		// through the single observer on ContactStore.PRESENCE asserted below.
		ContactStore.getInstance(root).setPresence("+49 30 222", 1, "Free");
		until(() -> ((TextView) list.contactList.getChildAt(2).findViewById(R.id.presence_note)).getText().toString().equals("Free"));
		assertEquals(1, shadowOf(root.getContentResolver()).getContentObservers(ContactStore.PRESENCE).size());

		// With eleven letters in the index, 3.5/11 of its height is the middle of the fourth slot,
		// D. Dora sits at position 4 after Anna, Bert, Bob and Carl, so the list must scroll
		// there.
		float y = list.sideIndex.getHeight() * 3.5f / 11;
		list.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		until(() -> list.contactList.getFirstVisiblePosition() == 4);
		assertEquals("D", list.scrollText.getText().toString());
	}

	@Test
	public void typingFiltersTheListAndClearingRestoresIt() throws Exception {
		open();
		// "bo" must match only Bob, so the match ignores case.
		list.searchText.setText("bo");
		until(() -> names().equals(List.of("Bob")));
		list.searchText.setText("xyz");
		until(() -> list.emptyView.getVisibility() == View.VISIBLE);
		list.searchText.setText("");
		// Clearing the text must bring back all 12 listed contacts and show the list again.
		until(() -> names().size() == 12 && list.contactList.getVisibility() == View.VISIBLE);
	}

	@Test
	public void detailsShowTheNumbersAndTheFavouriteSticks() throws Exception {
		open();
		ShowDetailsActivity details = details();
		assertEquals("Bob", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
		// Item 1 is Bob's second number, shown as entered with its dash.
		assertEquals("030-333", details.phoneNumberList.getAdapter().getItem(1));
		details.findViewById(R.id.fav).performClick();
		Cursor contact = root.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob),
				new String[] { Contacts.STARRED }, null, null, null);
		contact.moveToFirst();
		assertEquals(1, contact.getInt(0));
		details.findViewById(R.id.edit).performClick();
		// filterEquals compares action, data, type, class and categories but not extras.
		assertTrue(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, bob)).filterEquals(shadowOf(details).getNextStartedActivity()));
	}

	@Test
	public void aNumberIsCalledThroughTheSwitchOrTextedInTheComposer() throws Exception {
		open();
		until(() -> SIPProvider.registered);
		ShowDetailsActivity details = details();
		ListView numbers = details.phoneNumberList;
		numbers.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, details.optionsLayout.getVisibility());
		details.findViewById(R.id.call_button).performClick();
		// The switch records the call with the number reduced to its digits, so "+49 30 222"
		// becomes 4930222.
		until(() -> server.calls.contains("alice>4930222"));

		numbers.getChildAt(1).performClick();
		details.findViewById(R.id.sms_button).performClick();
		// The main looper is run before the started activity is read, so work posted by the SMS
		// button has happened.
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The dash of "030-333" must be dropped in the smsto URI.
		assertEquals("smsto:030333", sms.getDataString());
	}

	@Test
	@Config(qualifiers = "w640dp")
	public void addAndEditOpenTheSystemContactScreens() throws Exception {
		ContentValues photo = new ContentValues();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		photo.put("photo", png.toByteArray());
		// Bob gets a 2x2 PNG photo, so his details show it instead of the placeholder.
		RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob), photo, null, null);
		open();
		list.getView().findViewById(R.id.add_contact).performClick();
		Intent insert = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Contacts.CONTENT_URI, insert.getData());

		click("Bob");
		ShowDetailsFragment details = (ShowDetailsFragment) tab.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		assertEquals("Bob", ((TextView) details.getView().findViewById(R.id.display_name)).getText().toString());
		// Bob's row, position 2, must stay checked in the list while his details show.
		assertEquals(2, list.contactList.getCheckedItemPosition());
		details.getView().findViewById(R.id.edit).performClick();
		Intent edit = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob), edit.getData());

		// A contact without a photo shows the placeholder, not Bob's photo.
		ImageView image = details.getView().findViewById(R.id.contact_image);
		assertNotEquals(R.drawable.pic_phonebook_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
		click("Anna");
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
