/*
 * Tests group chats on the same setup as ChatTest, reusing its fields and helpers through the
 * instance t: 1001 in the app, Peer bob as 1002, and an extra phone row for 1003 that the people
 * picker lists. Groups come from a chat's people picker or from the "creategroup" broadcast. Bob
 * sees them as GROUP requests, which notice reduces to their X-Action, X-Members and X-Name, and
 * he writes to the group at sip:g1. In these tests action 0 creates, 1 adds, 2 removes, 3 renames
 * and 4 leaves a group. The history tab is read through its fragment's adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContactsProvider;

/** The group jobs G1-G3: the app (1001) and another user (1002) on the switch, as in ChatTest. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	/**
	 * Not run as a test here; only its setUp, tearDown, fields and helpers are used.
	 */
	final ChatTest t = new ChatTest();

	@Before
	public void setUp() throws Exception {
		// Registered before t.setUp builds RootActivity; the phone row for 1003 has no contact id,
		// and the pickers list it by its number.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentValues carol = new ContentValues();
		carol.put("data1", "1003");
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, carol);
		t.setUp();
	}

	@After
	public void tearDown() throws Exception {
		t.tearDown();
	}

	/** Bob's next GROUP request: "action members name". */
	String notice() throws Exception {
		Map<String, String> h = t.bob.next().h();
		// Members are joined with ";", for example "1001;1002".
		return h.get("X-Action") + " " + h.get("X-Members") + " " + h.get("X-Name");
	}

	void groupMessage(String text) throws Exception {
		// Bob writes to the group address g1, which the app's group gets in these tests.
		t.bob.send("MESSAGE sip:g1 SIP/2.0\r\nCSeq: 3 MESSAGE\r\n", Base64.getEncoder().encodeToString(text.getBytes(UTF_8)));
	}

	/** The messages tab's history once it shows count conversations. */
	ImsHistoryFragment history(int count) throws Exception {
		// The tab switch makes the messages tab's activity current; its history fragment sits in
		// history_frame.
		t.root.get().getTabHost().setCurrentTabByTag("messages");
		ImsHistoryFragment history = (ImsHistoryFragment) ((FragmentActivity) t.root.get().getCurrentActivity())
				.getSupportFragmentManager().findFragmentById(R.id.history_frame);
		ChatTest.until(() -> history.adapter.getCount() == count);
		return history;
	}

	View row(ImsHistoryFragment history, int position) {
		// A fresh row from the adapter, so rows can be read and clicked without laying out the
		// list.
		return history.adapter.getView(position, null, history.listView);
	}

	void open(Activity from) {
		// Unlike ChatTest.open, this chat is not made visible.
		t.chat = (t.shown = Robolectric.buildActivity(SendMessageActivity.class, shadowOf(from).getNextStartedActivity()).setup()).get();
	}

	/** Clicks the chat's option, checks the number in the picker it opens and names the group. */
	void pick(int option, String group, String number) {
		t.chat.findViewById(option).performClick();
		IntentForResult started = shadowOf(t.chat).getNextStartedActivityForResult();
		// The picker is built from the intent the chat started.
		Activity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, started.intent).setup().get();
		ListView people = picker.findViewById(R.id.people_list);
		View row = null;
		// Rows are bound one after another into the same view, as a recycling list does, and the
		// row showing number is clicked.
		for (int i = 0; i < people.getCount(); i++) {
			row = people.getAdapter().getView(i, row, people);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(number)) {
				row.performClick();
			}
		}
		// Binds the last row's view again to position 0, so the click's selection has to survive
		// the view being reused.
		people.getAdapter().getView(0, row, people);
		((EditText) picker.findViewById(R.id.group_name)).setText(group);
		picker.findViewById(R.id.done).performClick();
		// The picker's result intent goes back to the chat as if the picker had finished.
		shadowOf(t.chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void groupPickedInAChatReachesItsMembers() throws Exception {
		t.open("1002");
		// Adding 1003 to the one-to-one chat with 1002 makes a group named Team.
		pick(R.id.textViewAddPeople, "Team", "1003");
		// The group chat is started from the one-to-one chat.
		open(t.chat);
		// Moves the main looper's clock on 100 ms, so work the chat posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Members in this order: 1001, the added 1003, then 1002 from the original chat.
		assertEquals("0 1001;1003;1002 Team", notice());
		// Sends only once the input field is enabled.
		ChatTest.until(() -> t.chat.messageInput.isEnabled());
		t.send("Hi team");
		ChatTest.Received got = t.bob.next();
		// Group messages carry the group id in X-Group.
		assertEquals("g1: Hi team", got.h().get("X-Group") + ": " + new String(got.payload(), UTF_8));
		groupMessage("Hello all");
		// The third row is Bob's message, and its info starts with the sender, 1002.
		ChatTest.until(() -> t.shows(3, "") && t.text(2, R.id.message_text).equals("Hello all"));
		assertTrue(t.text(2, R.id.message_info).startsWith("1002"));
		// Bob renames the group with action 3 and the new name in X-Value.
		t.bob.send("GROUP sip:g1 SIP/2.0\r\nCSeq: 4 GROUP\r\nX-Action: 3\r\nX-Value: Crew\r\n", "");
		ChatTest.until(() -> t.chat.nameView.getText().toString().equals("Crew"));
		// The open chat counts the group's messages as read.
		assertEquals(0, ContactStore.getInstance(t.chat).getGroupUnreadCount("g1"));
		// Bob then gets a rename notice with all three members and the new name.
		assertEquals("3 1001;1003;1002 Crew", notice());
		// A forward's chat opened on top, then Back: the group chat still sends to the group.
		t.shown.pause().stop();
		Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", "1003")).setup().pause().stop();
		t.shown.restart().resume();
		// After Back the group chat still sends to g1, not to the 1003 chat made in between.
		t.send("Back");
		got = t.bob.next();
		assertEquals("g1: Back", got.h().get("X-Group") + ": " + new String(got.payload(), UTF_8));
	}

	@Test
	public void membersAreAddedRemovedListedRenamedAndLeft() throws Exception {
		// creategroup takes the member and the group name as a two-element array.
		LocalBroadcastManager.getInstance(t.root.get()).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
				.putExtra("creategroup", new String[] { "1002", "Team" }));
		assertEquals("0 1001;1002 Team", notice());
		// Opening the group from the history starts its chat from RootActivity.
		row(history(1), 0).findViewById(R.id.pcl_content).performClick();
		open(t.root.get());
		// An empty name keeps Team, as the notice shows.
		pick(R.id.textViewAddPeople, "", "1003");
		assertEquals("1 1001;1002;1003 Team", notice());
		// participants counts one fewer than the notice's members: two after the add, one after
		// the removal.
		ChatTest.until(() -> t.chat.participants.length == 2);
		pick(R.id.textViewRemovePeople, "", "1003");
		assertEquals("2 1001;1002 Team", notice());
		View rename = t.chat.findViewById(R.id.textViewChangeGroupName);
		// The click opens a dialog whose input field belongs to the button's ChangeNameListener.
		rename.performClick();
		((ChangeNameListener) shadowOf(rename).getOnClickListener()).nameInput.setText("Crew");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("3 1001;1002 Crew", notice());
		ChatTest.until(() -> t.chat.participants.length == 1);
		// Clicking the info bar lists the members in a dialog, 1002 first.
		t.chat.findViewById(R.id.contact_info_bar).performClick();
		ChatTest.idle();
		assertEquals("1002", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		t.chat.findViewById(R.id.textViewLeaveChat).performClick();
		// Leaving sends action 4 with the remaining members, without 1001.
		assertEquals("4 1002 Crew", notice());
		ChatTest.until(() -> ContactStore.getInstance(t.chat).getMembershipStatus("g1") == 0);
	}

	/**
	 * Joins a history row's header, name, number, duration and notification texts, each followed
	 * by "|", so an empty field shows as nothing between two bars.
	 */
	String texts(View row) {
		String texts = "";
		for (int id : new int[] { R.id.pcl_header, R.id.pcl_name, R.id.pcl_number, R.id.pcl_duration, R.id.notification }) {
			texts += ((TextView) row.findViewById(id)).getText() + "|";
		}
		return texts;
	}

	@Test
	public void historyListsOpensAndDeletesConversations() throws Exception {
		t.bob.message("Hi Alice");
		// A GROUP with action 0 addressed to 1001 puts the app in group Team.
		t.bob.send("GROUP sip:1001 SIP/2.0\r\nCSeq: 3 GROUP\r\nX-Action: 0\r\nX-Value: Team\r\n", "");
		groupMessage("Hello group");
		// Two unread for g1 after Bob's GROUP and his group message.
		ChatTest.until(() -> ContactStore.getInstance(t.root.get()).getGroupUnreadCount("g1") == 2);
		ImsHistoryFragment history = history(2);
		// The group row carries the Today header, "1 Participants", its last text and 2 unread;
		// the 1002 row below has an empty header and shows Unknown as its number line.
		assertEquals("Today|Team|1 Participants|Hello group|2|", texts(row(history, 0)));
		assertEquals("|1002|Unknown|Hi Alice|1|", texts(row(history, 1)));
		row(history, 1).findViewById(R.id.pcl_content).performClick();
		// Clicking a person's row opens the chat for that number.
		assertEquals("1002", shadowOf((Activity) t.root.get()).getNextStartedActivity().getStringExtra("number"));

		// The first click enters select mode, the row click marks the group and the second click
		// deletes what is marked.
		history.getView().findViewById(R.id.select_button).performClick();
		row(history, 0).findViewById(R.id.pcl_content).performClick();
		history.getView().findViewById(R.id.select_button).performClick();
		ChatTest.until(() -> history.adapter.getCount() == 1);
		// The remaining conversation is now first and takes the Today header.
		assertEquals("Today|1002|Unknown|Hi Alice|1|", texts(row(history, 0)));
	}
}
