/*
 * Runs the whole app under Robolectric with native graphics. Switch, top-up and picture servers
 * are started with a demo account and a rate for prefix 49, the app's preferences are pointed at
 * them, and RootActivity is built as a user opens it. The test types a number, waits for its cost,
 * prints the registration state and the dial-pad fields, then opens a chat, sends a message with
 * emoticons and shows the messages tab, saving a screenshot at each of the three stops. write
 * renders any activity's window to a PNG file and is also used by CallTest.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.PictureServer;
import standin.SwitchServer;
import standin.TopUpService;

/**
 * The program's start (run by name, see the README): the switch stand-in on 127.0.0.1, the
 * settings pointed at it, then RootActivity as a user opens it. Prints the dial pad and writes
 * target/dialpad.png; then sends a chat message to 4930 (no such user) and writes target/chat.png,
 * then the messages tab (status and history) to target/messages.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Try-with-resources closes all three servers when the run ends, also when a step throws.
		try (SwitchServer server = new SwitchServer("77"); TopUpService topUp = new TopUpService();
				PictureServer pictures = new PictureServer()) {
			server.addAccount("demo", "demo", "12.50");
			server.addRate("49", "0.05");
			topUp.addAccount("demo", "demo");
			pictures.addAccount("demo", "demo");
			// commit writes the settings synchronously, so they are in place before RootActivity
			// is built.
			RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
					.putString("username", "demo").putString("password", "demo")
					.putString("operatorcode", "77").putString("switch", server.address())
					.putString("topup", topUp.address()).putString("pictureurl", pictures.url()).commit();

			RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().visible().get();
			View pad = root.getLocalActivityManager().getActivity("dialer").getWindow().getDecorView();
			// Keys 4, 9, 3, 0 type "4930", which starts with the prefix "49" given a rate above,
			// so the dial pad can show a rate and a cost.
			for (int id : new int[] { R.id.button_4, R.id.button_9, R.id.button_3, R.id.button_0 }) {
				pad.findViewById(id).performClick();
			}
			// Polls at most 300 times, 10 ms each, about 3 s, draining the main looper so results
			// posted from other threads reach the views; it stops once the cost field has text.
			for (int i = 0; i < 300 && ((TextView) pad.findViewById(R.id.cost)).length() == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("registered: " + SIPProvider.registered + ", balance " + SIPProvider.balance);
			for (int id : new int[] { R.id.status, R.id.number, R.id.rate, R.id.cost }) {
				System.out.println(root.getResources().getResourceEntryName(id) + ": "
						+ ((TextView) pad.findViewById(id)).getText());
			}
			write(root, "target/dialpad.png");

			// The started chat activity is taken from the root's shadow and built by hand, because
			// Robolectric only records started activities.
			LocalBroadcastManager.getInstance(root).sendBroadcast(
					new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "4930"));
			shadowOf(Looper.getMainLooper()).idle();
			Activity chat = Robolectric.buildActivity(SendMessageActivity.class,
					shadowOf((Activity) root).getNextStartedActivity()).setup().visible().get();
			((TextView) chat.findViewById(R.id.message_out)).setText("Hello :) <3");
			chat.findViewById(R.id.button_send).performClick();
			// A fixed second of looper draining lets the send and its answer settle; there is no
			// condition to wait for here.
			for (int i = 0; i < 100; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			write(chat, "target/chat.png");
			chat.finish();
			root.getTabHost().setCurrentTabByTag("messages");
			shadowOf(Looper.getMainLooper()).idle();
			write(root, "target/messages.png");
		}
	}

	public static void write(Activity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw; visible() in the setup ensures this.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
