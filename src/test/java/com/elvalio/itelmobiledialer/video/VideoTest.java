package com.elvalio.itelmobiledialer.video;

import static com.elvalio.itelmobiledialer.dialer.CallTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.*;
import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;
import java.io.*;
import java.net.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import standin.SwitchServer;

/** V1-V2: video calls from add_contact with VIDEO on; the test plays user 555. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	SwitchServer server;
	RootActivity root;

	@Before
	public void setUp() throws Exception {
		server = com.elvalio.itelmobiledialer.ims.ChatTest.signIn("alice", "pw", "1");
		server.addAccount("555", "pw", "1");
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putBoolean("video", true).commit();
		root = Robolectric.setupActivity(RootActivity.class);
		until(() -> SIPProvider.registered, 500);
	}

	@After
	public void tearDown() throws Exception {
		SIPProvider.getInstance().stop();
		ContactStore.getInstance(root).close();
		server.close();
	}

	<T extends Activity> T next(Class<T> type) throws Exception {
		// Waits for an activity started from the application, then builds it with that intent.
		var app = shadowOf(root.getApplication());
		until(() -> app.peekNextStartedActivity() != null, 500);
		return Robolectric.buildActivity(type, app.getNextStartedActivity()).setup().get();
	}

	OutgoingVideoCallerAcitivity dial(String number) throws Exception {
		var gui = (ITelMobileDialerGUI) root.getCurrentActivity();
		gui.setNumber(number);
		gui.findViewById(R.id.add_contact).performClick();
		return next(OutgoingVideoCallerAcitivity.class);
	}

	static Camera create(Activity screen) {
		SurfaceView view = screen.findViewById(R.id.video_surface);
		// Calls surfaceCreated on each callback registered on the fake holder, then reads the
		// camera that CameraController keeps in its static field "camera".
		shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(view.getHolder()));
		return ReflectionHelpers.getStaticField(CameraController.class, "camera");
	}

	@Test
	public void previewShowsWhileRinging() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		com.elvalio.itelmobiledialer.media.MediaSettings.inGain = 3; // as a call before left it
		var camera = shadowOf(create(dial("4930")));
		assertTrue(camera.isPreviewing() && camera.getPreviewDisplay() != null);
		// Dialing must have reset inGain from 3 to 1.
		assertEquals(1, com.elvalio.itelmobiledialer.media.MediaSettings.inGain);
	}

	@Test
	public void cameraFailureToastsRejectsAndCloses() throws Exception {
		// No camera info is added here, so opening the camera fails; the screen must toast, finish
		// and send a signal to the switch.
		var ringing = dial("4930");
		create(ringing);
		assertTrue(ShadowToast.showedToast("The camera could not be opened.") && ringing.isFinishing());
		until(() -> !server.signals.isEmpty(), 500);
	}

	/**
	 * Skips lines until one starts with start, then collects the following header lines up to the
	 * blank line, each ended with CRLF.
	 */
	static String read(BufferedReader in, String start) throws IOException {
		while (!in.readLine().startsWith(start)) {
		}
		var headers = "";
		for (var line = ""; !(line = in.readLine()).isEmpty();) {
			headers += line + "\r\n";
		}
		return headers;
	}

	@Test
	public void answeredCallSendsEncodedFrames() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// The port is everything after the first ten characters of the switch address.
		try (var other = new Socket("127.0.0.1", Integer.parseInt(server.address().substring(10)));
				var media = new DatagramSocket()) {
			// Nine-second timeouts make a missing message fail the test instead of blocking it.
			other.setSoTimeout(9000);
			media.setSoTimeout(9000);
			var out = new PrintStream(other.getOutputStream(), true);
			var in = new BufferedReader(new InputStreamReader(other.getInputStream()));
			out.print("REGISTER sip:77 SIP/2.0\r\nCSeq: 1 REGISTER\r\nFrom: 555\r\nAuthorization: pw\r\n\r\n");
			read(in, "SIP/2.0 200");
			// Backing out of the first ringing call must send CANCEL to 555 before the second call
			// is made.
			dial("555").onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			read(in, "CANCEL");
			var ringing = dial("555");
			var invite = read(in, "INVITE");
			assertTrue(invite.contains("Video: JPEG"));
			// "Media" is renamed in the echoed headers so that the only Media header is the one
			// pointing at this test's UDP socket.
			out.print("SIP/2.0 200 OK\r\n" + invite.replace("Media", "X") + "Media: 127.0.0.1:" + media.getLocalPort() + "\r\n\r\n");
			var screen = next(VideoCallFrameActivity.class);
			var call = shadowOf(create(screen));
			assertTrue(ringing.isFinishing());
			// 320*360 = 115,200 bytes, the size of a 320x240 frame at 12 bits per pixel; 128 in
			// every byte gives mid-grey.
			var frame = new byte[320 * 360];
			java.util.Arrays.fill(frame, (byte) 128);
			call.invokePreviewCallback(frame);
			var jpeg = new ByteArrayOutputStream();
			var packet = new DatagramPacket(new byte[1500], 1500);
			do {
				media.receive(packet);
				// Each packet whose second byte, masked with 0x7F, is 26 adds its bytes after
				// offset 16. The loop ends after a packet whose second byte is 0x9A, which is 26
				// with the top bit set.
				jpeg.write(packet.getData(), 16, (packet.getData()[1] & 0x7F) == 26 ? packet.getLength() - 16 : 0);
			} while (packet.getData()[1] != (byte) 0x9A);
			var image = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
			assertEquals(320, image.getWidth());
			// The lowest colour byte of a pixel must be 128 within 3, allowing for JPEG loss.
			assertEquals(128, image.getRGB(9, 9) & 0xFF, 3);
			// An error on the call screen must end the call with a BYE to 555.
			VideoCallFrameActivity.handleError(screen, "");
			shadowOf(Looper.getMainLooper()).idle();
			read(in, "BYE");
		}
	}
}
