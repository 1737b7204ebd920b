/*
 * Tests the voice-call screen CallFrameGUIActivity against a local switch server. Each test signs
 * in alice, adds bob, feeds the recorder a constant sample of 100 and waits for registration.
 * connected dials from the dial pad and waits for "Connected"; screen builds the call screen that
 * RootActivity started, since Robolectric only records starts; until polls a condition while
 * advancing the main looper. The tests cover hang-up, incoming calls over a raw socket, in-call
 * DTMF, audio-route toggles, volume gains, link quality under packet loss and the proximity
 * sensor.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.*;
import android.graphics.*;
import android.hardware.*;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.media.MediaStatistics;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import standin.SwitchServer;

/** The call jobs C1-C7: calls from the dial pad and from a second user, against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	SwitchServer server;
	ActivityController<RootActivity> root;
	ActivityController<CallFrameGUIActivity> frame;
	/**
	 * A one-element array so the AudioTrack listener lambda can store the last sample played.
	 */
	short[] played = new short[1];

	@Before
	public void setUp() throws Exception {
		// The returned server is closed in tearDown, after the screens and the contact store.
		server = com.elvalio.itelmobiledialer.ims.ChatTest.signIn("alice", "secret", "10.00");
		server.addAccount("bob", "pw", "5.00");
		// Every recorded buffer is filled with 100, so the call's audio is known; the volume test
		// expects 600 after raising the gains and 100 again on a fresh call.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
				Arrays.fill(samples, offset, offset + size, (short) 100);
				return size;
			}
		});
		root = Robolectric.buildActivity(RootActivity.class).setup();
		until(() -> SIPProvider.registered, 500);
	}

	@After
	public void tearDown() throws Exception {
		// A call screen left open is destroyed first, before the root activity and the contact
		// store it may use.
		closeFrame();
		root.destroy();
		ContactStore.getInstance(root.get()).close();
		server.close();
	}

	public static void until(BooleanSupplier done, int tries) throws InterruptedException {
		// Each try sleeps 10 ms of real time for the other threads and advances the looper clock
		// 10 ms for posted delays, so 500 tries are about 5 s; the final assert fails the test if
		// the condition is still false.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.getAsBoolean());
	}

	/** The view ends inside its window. */
	static void assertOnScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// at[1] is the view's top in its window, so top plus height is its bottom edge, which must
		// not pass the root's height.
		assertTrue(at[1] + view.getHeight() <= view.getRootView().getHeight());
	}

	/** Android destroys a finished call screen; Robolectric leaves it to the test. */
	void closeFrame() {
		// A screen the test already destroyed is skipped, so destroy runs at most once per screen.
		if (frame != null && !frame.get().isDestroyed()) {
			frame.destroy();
		}
	}

	CallFrameGUIActivity screen(String from) {
		closeFrame();
		// Pops the next started intent from the root's shadow, so each call consumes one start; a
		// test must not look at that start twice.
		frame = Robolectric.buildActivity(CallFrameGUIActivity.class, shadowOf((Activity) root.get()).getNextStartedActivity()).setup();
		// The extra "from_dialer" tells outgoing from incoming.
		assertEquals(from, frame.get().getIntent().getStringExtra("from_dialer"));
		return frame.get();
	}

	String text(int id) {
		return ((TextView) frame.get().findViewById(id)).getText().toString();
	}

	CallFrameGUIActivity connected(String number) throws Exception {
		ITelMobileDialerGUI gui = (ITelMobileDialerGUI) root.get().getLocalActivityManager().getActivity("dialer");
		gui.setNumber(number);
		gui.findViewById(R.id.call).performClick();
		CallFrameGUIActivity call = screen("outgoing");
		until(() -> text(R.id.statustview).equals("Connected"), 500);
		return call;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void outgoingCallConnectsRunsItsTimerAndHangsUp() throws Exception {
		CallFrameGUIActivity call = connected("4930");
		assertEquals(View.VISIBLE, call.findViewById(R.id.endcall_button_space).getVisibility());
		// Two simulated seconds of looper time must show as "00:02" on the call timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:02", text(R.id.timertview));
		call.findViewById(R.id.handle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the handle is clicked, the end button must lie fully inside the window before it
		// is pressed.
		assertOnScreen(call.findViewById(R.id.endcall_button));
		com.elvalio.itelmobiledialer.Start.write(call, "target/callframe.png");
		call.findViewById(R.id.endcall_button).performClick();
		// The server records signals as "caller METHOD callee", so this waits for alice's BYE to
		// 4930 and for the screen to finish.
		until(() -> server.signals.contains("alice BYE 4930") && call.isFinishing(), 500);
	}

	/** The final answer Bob gets to his call. */
	static String answer(BufferedReader in, String call) throws IOException {
		// Reads SIP messages from bob's socket, each a start line followed by headers up to an
		// empty line. Provisional responses and messages of other calls are skipped, so the first
		// final response for the given Call-ID is returned: "SIP/2.0 180 Ringing" is passed over
		// and "SIP/2.0 200 OK" is returned.
		while (true) {
			String start = in.readLine(), id = null;
			for (String line; !(line = in.readLine()).isEmpty();) {
				// Keeps the last Call-ID header seen; 9 is the length of "Call-ID: ".
				id = line.startsWith("Call-ID: ") ? line.substring(9) : id;
			}
			if (call.equals(id) && !start.startsWith("SIP/2.0 1")) {
				return start;
			}
		}
	}

	@Test
	public void incomingCallIsAcceptedThenDeclined() throws Exception {
		// The port is the part after the colon in the server's "host:port" address.
		try (Socket bob = new Socket("127.0.0.1", Integer.parseInt(server.address().split(":")[1]));
				DatagramSocket media = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			bob.setSoTimeout(10000);
			media.setSoTimeout(10000);
			Writer out = new OutputStreamWriter(bob.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(bob.getInputStream()));
			// Not flushed on its own; it goes out with the first INVITE's flush.
			out.write("REGISTER sip:77 SIP/2.0\r\nCSeq: 1 REGISTER\r\nFrom: bob\r\nAuthorization: pw\r\n\r\n");
			for (String call : new String[] { "c1", "c2" }) {
				// The Media header gives the UDP port where bob receives the call's audio.
				out.write("INVITE sip:alice SIP/2.0\r\nCSeq: 2 INVITE\r\nFrom: bob\r\nCall-ID: " + call
						+ "\r\nMedia: 127.0.0.1:" + media.getLocalPort() + "\r\n\r\n");
				out.flush();
				until(() -> shadowOf((Activity) root.get()).peekNextStartedActivity() != null, 500);
				CallFrameGUIActivity screen = screen("incoming");
				assertEquals("bob Incoming call", text(R.id.numtview) + " " + text(R.id.statustview));
				// c1 is accepted and must get 200 OK; c2 is declined and must get 486 Busy Here.
				screen.findViewById(call.equals("c1") ? R.id.accept_button : R.id.decline_button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(call.equals("c1") ? "SIP/2.0 200 OK" : "SIP/2.0 486 Busy Here", answer(in, call));
				if (call.equals("c1")) {
					// Blocks, up to the 10 s timeout, until one media datagram reaches bob, so
					// audio is flowing before the status is checked.
					media.receive(new DatagramPacket(new byte[400], 400));
					until(() -> text(R.id.statustview).equals("Connected"), 500);
					out.write("BYE sip:alice SIP/2.0\r\nCSeq: 3 BYE\r\nFrom: bob\r\nCall-ID: c1\r\n\r\n");
					out.flush();
				}
				// Both screens must finish: c1 after bob's BYE and c2 after the decline.
				until(screen::isFinishing, 500);
			}
		}
	}

	@Test
	public void inCallPadSendsPlaysAndShowsEachDigit() throws Exception {
		CallFrameGUIActivity call = connected("4930");
		call.findViewById(R.id.cp_five).performClick();
		call.findViewById(R.id.cp_hash).performClick();
		until(() -> server.signals.containsAll(List.of("alice INFO 4930 5", "alice INFO 4930 #")), 500);
		assertEquals("5#", text(R.id.enternumber));
		// 11 is ToneGenerator's DTMF tone for #, the last key pressed.
		assertEquals(11, ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type());
	}

	@Test
	public void togglesSetTheAudioRouteAndLeavingUndoesThem() throws Exception {
		// A connected headset on an enabled adapter lets the Bluetooth toggle turn SCO on.
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CallFrameGUIActivity call = connected("4930");
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		for (int id : new int[] { R.id.mute_button, R.id.speaker_button, R.id.bluetooth_button, R.id.sound_button }) {
			call.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn() && audio.isBluetoothScoOn()
				&& audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
		// Destroying the screen must undo mute, speaker and SCO; the stream mute is not checked
		// after leaving.
		frame.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isMicrophoneMute() || audio.isSpeakerphoneOn() || audio.isBluetoothScoOn());

		// Without Bluetooth support, a click must leave the toggle off.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		connected("4930").findViewById(R.id.bluetooth_button).performClick();
		assertFalse(((ToggleButton) frame.get().findViewById(R.id.bluetooth_button)).isChecked());
	}

	@Test
	public void volumeBarsSetTheGainsOfTheMediaAndMarkTheirLevel() throws Exception {
		// Samples are 16-bit little-endian: data[1] is the high byte and data[0] the low one,
		// masked so its sign does not spread. For example, bytes 0x58 and 0x02 give 0x0258, which
		// is 600.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] = (short) ((data[1] << 8) | (data[0] & 0xFF)));
		CallFrameGUIActivity call = connected("4930");
		call.findViewById(R.id.sound_control_button).performClick();
		((SeekBar) call.findViewById(R.id.out_control)).setProgress(2);
		((SeekBar) call.findViewById(R.id.in_control)).setProgress(1);
		// Progress 2 marks label 3 and progress 1 marks label 2, so the marked label is progress
		// plus one; label 1 stays white, so lower levels are not marked.
		assertEquals(Color.GREEN, ((TextView) call.findViewById(R.id.out_control_3)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) call.findViewById(R.id.in_control_2)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) call.findViewById(R.id.in_control_1)).getCurrentTextColor());
		until(() -> played[0] == 600, 500);
		call.findViewById(R.id.endcall_button).performClick();
		until(call::isFinishing, 500);
		// A new call must start with default gains again, so played samples return to 100.
		connected("4930");
		until(() -> played[0] == 100, 500);
	}

	@Test
	public void linkQualityComesFromTheCallsPacketCounts() throws Exception {
		// With a 60 percent loss the label must not read "Good link" at any of the 400 checks,
		// about 4 s.
		server.lossPercent = 60;
		connected("4930");
		for (int i = 0; i < 400; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			assertNotEquals("Good link", text(R.id.link_quality));
		}
		server.lossPercent = 30;
		until(() -> text(R.id.link_quality).equals("Medium link"), 1500);
		server.lossPercent = 100;
		until(() -> text(R.id.link_quality).equals("Network error"), 500);
		// Rated late, after about 750 sequence numbers of which 15% are lost: still good.
		server.lossPercent = 15;
		until(() -> MediaStatistics.getReceivedPackets() > 0, 500);
		// Fifteen real seconds without draining, then one idle, let enough packets arrive for the
		// late rating the comment above describes.
		Thread.sleep(15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Good link", text(R.id.link_quality));
	}

	@Test
	public void coveringTheProximitySensorHidesTheScreen() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) root.get().getSystemService(Context.SENSOR_SERVICE));
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sensors.addSensor(proximity);
		View content = ((android.view.ViewGroup) connected("4930").findViewById(android.R.id.content)).getChildAt(0);
		// Distance 0, covered, must hide the content with INVISIBLE; distance 5 must show it
		// again.
		for (int distance : new int[] { 0, 5 }) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { distance }).build());
			assertEquals(distance == 0 ? View.INVISIBLE : View.VISIBLE, content.getVisibility());
		}
	}
}
