/*
 * Runs the chat screen end to end: RootActivity signs user 1001 in to a SwitchServer, and a Peer
 * acts as user 1002 over a plain socket. They speak a SIP-like text protocol with headers, a
 * Content-Length and a Base64 body. open asks RootActivity for a chat through the "startims"
 * broadcast and builds the SendMessageActivity it starts. Tests type and send, let Peer send
 * MESSAGE requests, and use until to keep idling the main looper while background work finishes,
 * before reading rows through the message adapter. GroupTest reuses setUp, signIn, until and idle
 * through its own ChatTest instance.
 */
package com.elvalio.itelmobiledialer.ims;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactsTest;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.*;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.*;

/** The chat jobs M1-M6: the app (user 1001) and a second endpoint (1002) on the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/**
	 * One request received by Peer: the From header, the X-Filename header (null when the request
	 * has none), the Base64-decoded body and all headers by name.
	 */
	record Received(String from, String file, byte[] payload, Map<String, String> h) {
	}

	/** The other user's phone (1002): registers, sends MESSAGE to 1001 and keeps the requests it receives. */
	static final class Peer {
		/**
		 * Filled by the reader thread and drained by next, or by tests polling with their own
		 * timeout.
		 */
		final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
		final Writer out;

		/**
		 * Blocks until the switch answers the REGISTER, so a Peer is registered as 1002 before any
		 * test sends to it.
		 */
		Peer(int port) throws Exception {
			Socket socket = new Socket("127.0.0.1", port);
			out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
			// Released once for each response (a start line beginning with "SIP"); the constructor
			// takes one permit, the REGISTER's answer.
			Semaphore registered = new Semaphore(0);
			Thread reader = new Thread(() -> {
				try {
					// Each message is a start line, header lines up to an empty line, then exactly
					// Content-Length characters of body.
					for (String start; (start = in.readLine()) != null;) {
						Map<String, String> h = new HashMap<>();
						// Splitting with limit 2 keeps any later ": " inside the value; the header
						// name is what comes before the first one.
						for (String l; !(l = in.readLine()).isEmpty();) h.put(l.split(": ")[0], l.split(": ", 2)[1]);
						char[] body = new char[Integer.parseInt(h.get("Content-Length"))];
						// read may return fewer characters than asked for, so it loops until the
						// body array is full.
						for (int n = 0; n < body.length; n += in.read(body, n, body.length - n));
						// Requests are kept for the test, while responses only release the
						// semaphore.
						if (!start.startsWith("SIP")) received.add(new Received(h.get("From"), h.get("X-Filename"),
								Base64.getDecoder().decode(new String(body)), h));
						else registered.release();
					}
				} catch (IOException closed) {
				}
			});
			// Daemon, so a reader blocked on the socket doesn't keep the JVM alive; the
			// IOException when the socket closes ends it quietly.
			reader.setDaemon(true);
			reader.start();
			// Authorization carries 1002, the name and password of the account setUp adds.
			send("REGISTER sip:77 SIP/2.0\r\nCSeq: 1 REGISTER\r\nAuthorization: 1002\r\n", "");
			registered.acquire();
		}

		void send(String head, String body) throws IOException {
			// Every request is sent as from 1002, so the head must end in CRLF; Content-Length
			// counts characters, which equals bytes for the ASCII Base64 bodies used here.
			out.write(head + "From: 1002\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
			out.flush();
		}

		void message(String text) throws IOException {
			// The text is Base64-encoded UTF-8; for example "Hi" goes out as "SGk=" with
			// Content-Length 4.
			send("MESSAGE sip:1001 SIP/2.0\r\nCSeq: 2 MESSAGE\r\n", Base64.getEncoder().encodeToString(text.getBytes(UTF_8)));
		}

		Received next() throws InterruptedException {
			// Idling first runs the app's queued main-thread work, which may be what sends the
			// request; the poll then waits up to 5 seconds and gives null if nothing came.
			idle();
			return received.poll(5, TimeUnit.SECONDS);
		}
	}

	SwitchServer server;
	ActivityController<RootActivity> root;
	SendMessageActivity chat;
	ActivityController<SendMessageActivity> shown;
	Peer bob;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null); // none of an earlier test's receivers
		SendMessageActivity.isResumed = false; // nor its chat on screen
		// 1001 is the user signed in to the app; 1002 gets an account too, so Peer can register.
		server = signIn("1001", "1001", "5.00");
		server.addAccount("1002", "1002", "5.00");
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putBoolean("filetransfer", true).commit();
		root = Robolectric.buildActivity(RootActivity.class).setup();
		// The app registers in the background, and tests that send need SIPProvider.registered to
		// be true first.
		until(() -> SIPProvider.registered);
		// server.address() has the form host:port; Peer needs only the port and always connects to
		// 127.0.0.1.
		bob = new Peer(Integer.parseInt(server.address().split(":")[1]));
	}

	@After
	public void tearDown() throws Exception {
		// RootActivity is destroyed before its ContactStore is closed and the server shut down.
		root.destroy();
		ContactStore.getInstance(root.get()).close();
		server.close();
	}

	/** A fresh ContactStore, and a switch where user has an account, written into the settings. */
	public static SwitchServer signIn(String user, String password, String balance) throws IOException {
		// Runs before anything calls ContactStore.getInstance, so the activity gets a new store.
		ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
		SwitchServer server = new SwitchServer("77");
		server.addAccount(user, password, balance);
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("username", user)
				.putString("password", password).putString("operatorcode", "77").putString("switch", server.address()).commit();
		return server;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for about 5 seconds: up to 500 rounds of a 10 ms sleep plus a main-looper idle, which
	 * delivers results the app posts from other threads. The last check fails the test if done is
	 * still false.
	 */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the chat as the program does: "startims" to the command receiver. */
	void open(String number) {
		// RootActivity's command receiver handles "startims" by starting SendMessageActivity. The
		// started intent is taken from RootActivity's shadow to build the chat, which is kept in
		// shown so tests can drive its lifecycle.
		LocalBroadcastManager.getInstance(root.get()).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", number));
		idle();
		chat = (shown = Robolectric.buildActivity(SendMessageActivity.class, shadowOf((Activity) root.get()).getNextStartedActivity())
				.setup().visible()).get();
	}

	/**
	 * A fresh view from the adapter rather than a child of the list, so any position can be read
	 * whether it is on screen or not.
	 */
	View row(int position) {
		return chat.messageAdapter.getView(position, null, chat.messageList);
	}

	String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	boolean shows(int count, String lastInfo) {
		// With lastInfo "" the suffix test always passes, so only the row count is checked.
		return chat.messageAdapter.getCount() == count && text(count - 1, R.id.message_info).endsWith(lastInfo);
	}

	void send(String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	@Test
	public void sentTextReachesTheOtherUserAndShowsAsDelivered() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Stored as "10 02", yet the chat for 1002 shows the name Bob, so the lookup matches the
		// number despite the space.
		ContactsTest.add("Bob", "10 02");
		open("1002");
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		send("Hello Bob");
		Received got = bob.next();
		// From reads 1001, so the switch passes on the sender's identity; the payload is decoded
		// back from Base64.
		assertEquals("1001:Hello Bob", got.from() + ":" + new String(got.payload(), UTF_8));
		until(() -> shows(1, "Delivered"));
		assertEquals("Hello Bob", text(0, R.id.message_text));
	}

	@Test
	public void emptyInputOrNoRegistrationSendsNothingAndAnUnknownUserIsNotDelivered() throws Exception {
		// 1003 has no account on the server.
		open("1003");
		// An empty field sends nothing, and neither does the unregistered attempt; only "Anyone?"
		// makes the single row checked below.
		send("");
		SIPProvider.registered = false;
		send("Hello");
		assertEquals("Not registered: the message can't be sent.", ShadowToast.getTextOfLatestToast());
		SIPProvider.registered = true;
		send("Anyone?");
		until(() -> shows(1, "Not delivered"));
		// A short poll: Bob must get none of the three attempts.
		assertNull(bob.received.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void receivedTextIsStoredAndShowsInTheOpenChatAsRead() throws Exception {
		open("1002");
		bob.message("Hi Alice");
		// Only the count matters here; the info of a received row isn't checked.
		until(() -> shows(1, ""));
		assertEquals("Hi Alice", text(0, R.id.message_text));
		// The chat is on screen, so the received text counts as read.
		assertEquals(0, ContactStore.getInstance(chat).getUnreadCount("1002"));
		for (int i = 0; i < 6; i++) { // each change cancels the load under way
			bob.message("Text " + i);
			send("Reply " + i);
		}
		// 1 + 6 received + 6 sent = 13 rows; once no row still shows the sending-ongoing text,
		// every reply has reached its final state.
		until(() -> chat.messageAdapter.getCount() == 13 && java.util.stream.IntStream.range(0, 13)
				.noneMatch(i -> text(i, R.id.message_info).endsWith(chat.getString(R.string.ft_sending_ongoing))));
		// After all these reloads there is still one observer on ContactStore.MESSAGES, so
		// reloading doesn't register more observers.
		assertEquals(1, shadowOf(chat.getContentResolver()).getContentObservers(ContactStore.MESSAGES).size());
		until(() -> ((TextView) chat.findViewById(R.id.info)).getText().toString().equals("Registered"));
		// Closing the switch must set the chat's status back to the registering text.
		server.close();
		until(() -> ((TextView) chat.findViewById(R.id.info)).getText().toString().equals(chat.getString(R.string.registering)));
	}

	View panel(int button) {
		chat.findViewById(button).performClick();
		idle();
		// The pad is the first child of the first child of emo_pad_container: a GridView for the
		// emoticon button, a ListView for the attach button, the record control for the sound
		// button.
		return ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void emoticonPadInsertsACodeShownAsAPicture() throws Exception {
		open("1002");
		((GridView) panel(R.id.button_emoticon)).performItemClick(null, 6, 6);
		// Grid position 6 put "<3" into the input, and send is clicked with nothing else typed.
		chat.findViewById(R.id.button_send).performClick();
		// The code is sent as text, so Bob gets the two characters.
		assertEquals("<3", new String(bob.next().payload(), UTF_8));
		until(() -> shows(1, "Delivered"));
		Spanned shown = (Spanned) ((TextView) row(0).findViewById(R.id.message_text)).getText();
		// The two characters "<3" show as one ImageSpan.
		assertEquals(1, shown.getSpans(0, 2, ImageSpan.class).length);
	}

	/** Picks an attachment option in the attach panel; returns the screen it starts. */
	Intent attach(int option) {
		((ListView) panel(R.id.button_filetransfer)).performItemClick(null, option, option);
		// Each attach option starts its screen for a result; the returned intent is what
		// receiveResult needs to answer it.
		return shadowOf(chat).getNextStartedActivityForResult().intent;
	}

	void assertArrives(String name, byte[] bytes) throws Exception {
		Received got = bob.next();
		// The name is matched as a regular expression, and the actual name is the failure message.
		assertTrue(got.file(), got.file().matches(name));
		assertArrayEquals(bytes, got.payload());
	}

	@Test
	public void photoVideoPictureFileAndRecordingArriveAtTheOtherUser() throws Exception {
		open("1002");
		byte[] bytes = { 1, 2, 3, (byte) 200 };
		// Registers an activity for both capture intents so the package manager can resolve them.
		for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE }) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = app.activityInfo.name = "camera";
			shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
		}
		// Option 0 is the camera: the app names its output file in EXTRA_OUTPUT, and the bytes are
		// written to that file.
		Intent camera = attach(0);
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), bytes);
		// RESULT_OK with null data; the app sends the file it named itself, as JPEG_*.jpg.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertArrives("JPEG_.*\\.jpg", bytes);

		// A video row whose _data column the media provider fills with a path; the row holds no
		// file, so the bytes are written to that path.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		Uri media = chat.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		android.database.Cursor row = chat.getContentResolver().query(media, new String[] { "_data" }, null, null, null);
		row.moveToFirst();
		File video = new File(row.getString(0));
		// The path's folders may not exist yet.
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), bytes);
		// Option 1 gets the media uri and sends under the row's display name, matched as
		// clip*.mp4.
		shadowOf(chat).receiveResult(attach(1), Activity.RESULT_OK, new Intent().setData(media));
		assertArrives("clip.*\\.mp4", bytes);
		// Options 2 and 3 get a file uri and send under the file's own name.
		shadowOf(chat).receiveResult(attach(2), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertArrives(video.getName(), bytes);
		shadowOf(chat).receiveResult(attach(3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertArrives(video.getName(), bytes);

		// The first click starts recording into the fragment's path, the bytes are written there,
		// and the second click stops and sends them as AUDIO_*.amr.
		View record = panel(R.id.button_sound);
		record.performClick();
		Files.write(new File(((SoundRecorderFragment) chat.getSupportFragmentManager()
				.findFragmentByTag("soundrecorderfragment")).path).toPath(), bytes);
		record.performClick();
		assertArrives("AUDIO_.*\\.amr", bytes);
		// Five sends, five rows, the last one Delivered.
		until(() -> shows(5, "Delivered"));
	}

	@Test
	public void cancelledPicksTellSo() throws Exception {
		open("1002");
		String[] toasts = { "Photo cancelled", "No file selected", "Video cancelled", "No picture selected" };
		for (int i = 0; i < 4; i++) {
			// Request codes 101 to 104 map in order to the four toasts: 101 photo, 102 file, 103
			// video, 104 picture.
			chat.onActivityResult(101 + i, Activity.RESULT_CANCELED, null);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// A recorded video whose uri names no media row.
		chat.onActivityResult(103, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "999")));
		assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
	}

	void longPress(int position) {
		// Calls the list's long-click listener directly with an adapter row, which opens the
		// options popup for that message.
		chat.messageList.getOnItemLongClickListener().onItemLongClick(chat.messageList, row(position), position,
				chat.messageAdapter.getItemId(position));
		// The popup must be showing before its buttons are used.
		assertTrue(chat.optionsPopup.isShowing());
	}

	@Test
	public void optionsCopyDeleteAndForward() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		open("1002");
		bob.message("Pass it on");
		bob.message("Forget it");
		until(() -> shows(2, ""));
		longPress(0);
		chat.optionsPopup.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the plain message text on the clipboard.
		assertEquals("Pass it on", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(1);
		chat.optionsPopup.deleteButton.performClick();
		// Deleting the second message leaves one row.
		until(() -> shows(1, ""));

		longPress(0);
		chat.optionsPopup.forwardButton.performClick();
		// Forward starts a contact picker for a result.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Carol's number is stored as "+1003"; the forward intent below carries "1003" without the
		// plus.
		Uri carol = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactsTest.add("Carol", "+1003"));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(carol));
		Intent forward = shadowOf(chat).getNextStartedActivity();
		// The forward opens a chat for the picked number, with the message as the text to compose.
		assertEquals("1003: Pass it on", forward.getStringExtra("number") + ": " + forward.getStringExtra("compose"));
		// Replays Android's order for a new activity on top and then Back: the old one pauses, the
		// new one starts and the old one stops; on Back the new one pauses, the old one restarts
		// and resumes, and the new one stops and is destroyed.
		shown.pause();
		ActivityController<SendMessageActivity> carolChat = Robolectric.buildActivity(SendMessageActivity.class, forward).setup();
		shown.stop();
		carolChat.pause();
		shown.restart().resume();
		carolChat.stop().destroy();
		// Back in the first chat, sending still reaches 1002 and not the forward's 1003.
		send("Back");
		assertEquals("Back", new String(bob.next().payload(), UTF_8));
	}

	@Test
	public void longConversationLoadsInPagesWhileScrollingUp() throws Exception {
		// All 101 arrive while no chat is open, so they stay unread.
		for (int i = 0; i < 101; i++) {
			bob.message("m" + i);
		}
		// Waits until the store holds all 101 as unread for 1002, so the chat finds them in place.
		until(() -> ContactStore.getInstance(root.get()).getUnreadCount("1002") == 101);
		open("1002");
		// Opening the chat marks all of them read at once.
		assertEquals(0, ContactStore.getInstance(chat).getUnreadCount("1002"));
		// The first page is the 50 newest, m51 to m100.
		until(() -> chat.messageAdapter.getCount() == 50);
		assertEquals("m51", text(0, R.id.message_text));
		// Scrolling to the top loads a page of older messages; the list keeps the same message in
		// view, so its first visible position moves to 50.
		chat.messageList.setSelection(0);
		until(() -> chat.messageList.getFirstVisiblePosition() == 50);
		// Waits past that load, so a further page would show by now.
		Thread.sleep(300);
		idle();
		// The top is m1, so the second page was m1 to m50 and m0 wasn't loaded; the row at the
		// first visible position is still m51.
		assertEquals("m1 m51", text(0, R.id.message_text) + " " + text(chat.messageList.getFirstVisiblePosition(), R.id.message_text));
	}
}
