package com.elvalio.itelmobiledialer.ims;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.*;
import java.util.Base64;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import standin.PictureServer;

/** The presence jobs S1-S2: the app (1001) and 1002 on the switch as in ChatTest, and the picture server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresenceTest {
	final ChatTest t = new ChatTest();
	PictureServer server;
	ImsStatusFragment status;

	@Before
	public void setUp() throws Exception {
		server = new PictureServer();
		server.addAccount("1001", "1001");
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("pictureurl", server.url()).commit();
		t.setUp();
		t.root.get().getTabHost().setCurrentTabByTag("messages");
		status = (ImsStatusFragment) ((FragmentActivity) t.root.get().getCurrentActivity()).getSupportFragmentManager()
				.findFragmentById(R.id.status_frame);
	}

	@After
	public void tearDown() throws Exception {
		t.tearDown();
		server.close();
	}

	@Test
	public void stateAndNoteReachTheOtherSide() throws Exception {
		status.getView().findViewById(R.id.ims_status_away_chek).performClick();
		status.getView().findViewById(R.id.ims_status_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Back soon");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("away", t.bob.next().h().get("X-State"));
		ChatTest.Received got = t.bob.next();
		assertEquals("away Back soon", got.h().get("X-State") + " " + new String(got.payload(), UTF_8));

		t.bob.send("PUBLISH sip:1002 SIP/2.0\r\nCSeq: 4 PUBLISH\r\nX-State: busy\r\n", Base64.getEncoder().encodeToString("Driving".getBytes(UTF_8)));
		ChatTest.until(() -> ContactStore.getInstance(t.root.get()).getPresenceStatus("1002") == 2);
		ListView people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
				new Intent().putExtra("numbers", new String[] { "1002" })).setup().get().findViewById(R.id.people_list);
		assertEquals("Driving", ((TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.status)).getText().toString());
	}

	void choose(int result, Intent data) {
		status.getView().findViewById(R.id.upload_image).performClick();
		Activity root = t.root.get();
		shadowOf(status.getActivity()).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, result, data);
	}

	@Test
	public void uploadedPictureComesBackAsTheAvatar() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		choose(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ChatTest.until(() -> "Profile picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
		ListView people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
				new Intent().putExtra("numbers", new String[] { "1001" })).setup().get().findViewById(R.id.people_list);
		ImageView avatar = people.getAdapter().getView(0, null, people).findViewById(R.id.contact_image);
		ChatTest.until(() -> avatar.getDrawable() instanceof BitmapDrawable b && b.getBitmap().getPixel(1, 1) == Color.RED);
	}

	@Test
	public void noImageChosenIsTold() {
		choose(Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
	}
}
