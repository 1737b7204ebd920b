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
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import standin.PictureServer;

/** S1-S2: the app (1001) and 1002 on the switch as in ChatTest, and the picture server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresenceTest {
	/**
	 * Used as a fixture: its setUp, tearDown, root activity and the bob peer all come from it.
	 */
	final ChatTest t = new ChatTest();
	final PictureServer server = new PictureServer();
	ImsStatusFragment status;

	public PresenceTest() throws IOException {
	}

	@Before
	public void setUp() throws Exception {
		server.addAccount("1001", "1001");
		// Stored before t.setUp() starts the app, so the picture address is already in place at
		// that point.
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

	/**
	 * Builds a fresh people-selection screen for one number and returns the view of its only row,
	 * so each call reflects the store's current data.
	 */
	View person(String number) {
		ListView people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
				new Intent().putExtra("numbers", new String[] { number })).setup().get().findViewById(R.id.people_list);
		return people.getAdapter().getView(0, null, people);
	}

	@Test
	public void stateAndNoteReachTheOtherSide() throws Exception {
		click(R.id.ims_status_away_chek);
		click(R.id.ims_status_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Back soon");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The first message bob gets after the dialog is skipped; only the second is checked for
		// the X-State header and the note payload.
		t.bob.next();
		ChatTest.Received got = t.bob.next();
		assertEquals("away Back soon", got.h().get("X-State") + " " + new String(got.payload(), UTF_8));

		t.bob.send("PUBLISH sip:1002 SIP/2.0\r\nCSeq: 4 PUBLISH\r\nX-State: busy\r\n", "RHJpdmluZw=="); // "Driving"
		// Waits until the incoming PUBLISH has been stored as status 2 for 1002 before the note is
		// read from that contact's row.
		ChatTest.until(() -> ContactStore.getInstance(t.root.get()).getPresenceStatus("1002") == 2);
		assertEquals("Driving", ((TextView) person("1002").findViewById(R.id.status)).getText().toString());
	}

	void click(int id) {
		status.getView().findViewById(id).performClick();
	}

	void choose(int result, Intent data) {
		click(R.id.upload_image);
		// receiveResult finds the request code by matching the intent the root activity started
		// for a result, then delivers the result and data to the fragment's activity.
		shadowOf(status.getActivity()).receiveResult(shadowOf((Activity) t.root.get()).getNextStartedActivityForResult().intent, result, data);
	}

	@Test
	public void uploadedPictureComesBackAsTheAvatar() throws Exception {
		// Each round uses a new colour, so the pixel check proves the avatar was replaced rather
		// than left over from the round before. Green goes through the capture-file path, red and
		// blue through a returned data URI.
		for (int color : new int[] { Color.RED, Color.BLUE, Color.GREEN }) {
			File file = File.createTempFile("own", ".png");
			Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			picture.eraseColor(color);
			picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			if (color == Color.GREEN) {
				// A camera app that answers with an empty intent once the photo is in the capture file.
				click(R.id.upload_image);
				// The PNG is copied into the path of the fragment's capture URI before the empty
				// result arrives.
				Files.copy(file.toPath(), new File(status.captureUri.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				shadowOf(status.getActivity()).receiveResult(shadowOf((Activity) t.root.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
			} else {
				choose(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			}
			byte[] png = Files.readAllBytes(file.toPath());
			// The server must hold exactly this PNG's bytes for 1001 before the avatar is checked.
			ChatTest.until(() -> Arrays.equals(png, server.pictures.get("1001")));
			ImageView avatar = person("1001").findViewById(R.id.contact_image);
			ChatTest.until(() -> avatar.getDrawable() instanceof BitmapDrawable b && b.getBitmap().getPixel(1, 1) == color);
		}
	}

	@Test
	public void noImageChosenIsTold() {
		// First as a recreated fragment gets it, with no capture file.
		status.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
		// This second round goes through the started request, so both entry points must show the
		// same toast.
		choose(Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
	}
}
