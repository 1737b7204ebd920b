/*
 * Shows one contact full-screen: name, favourite star, phone numbers, and a photo stretched to
 * screen width of which only a middle band is shown. The contact comes from the launching intent's
 * name, _id and lookup extras, and phone numbers, favourite state and photo are read through
 * ContactUtils. The call, SMS and IMS buttons send the chosen number as a local broadcast to the
 * dialer GUI action and finish the activity, while a DialpadReceiver listens for
 * SIPProvider.DIALPAD_ACTION from onCreate to onDestroy. Touches go through a GestureDetector
 * whose scroll callback widens the visible band; lifting the finger restores the first crop.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener {
	private Handler handler;
	private ImageButton favButton = null;
	private String name = null, lookupKey = null;
	Long contactId = null;
	/**
	 * The number the option buttons act on; onClick strips every non-digit from it before sending.
	 */
	String number = "";
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null, smsButton = null, imsButton = null;

	private Bitmap photo = null, croppedPhoto = null;
	private GestureDetector gestureDetector;
	private ImageView contactImage;
	private boolean scrolled = false;
	private float screenWidth, screenHeight;
	/**
	 * Rows trimmed from the top of the scaled photo; the crop trims the same count from the
	 * bottom.
	 */
	private int scrollOffset;
	private float scaledHeight;
	ListView phoneNumberList ;

	/**
	 * Scales by densityDpi over the 160 dpi baseline, with a floor of 1. Example: at 480 dpi, 160
	 * dp gives 3 × 160 = 480 px; at 120 dpi, 5 dp gives 3.75 px.
	 */
	private static float dpToPixels(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().densityDpi;
		float px = (density / DisplayMetrics.DENSITY_DEFAULT) * dp;
		if (px < 1) {
			return 1;
		} else {
			return px;
		}

	}

	/**
	 * Updates the status image for favourites
	 */
	final void refreshFavourite() {
		boolean isFav = false;
		try {
			// A missing id extra turns into the string "-1"; any exception is logged and leaves
			// the star off.
			isFav = ContactUtils.isFavourite(ShowDetailsActivity.this, contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage()
							+ ")");
		}
		if (isFav) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	private void sendDialerIntent(String action, String number) {
		// The action name is used as the extra key and the number as its value.
		Intent dialerGUIIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerGUIIntent.putExtra(action, number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				dialerGUIIntent);
	}

	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);


	@Override
	public void onBackPressed() {
		// Back first closes the options panel and makes the number list clickable again; only a
		// second back leaves the activity.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
			return;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Example: "+1 (555) 010-2000" becomes "15550102000" before it is broadcast.
		number = number.replaceAll("\\D", "");
		switch (view.getId()) {
		case R.id.call_button:
			sendDialerIntent("startcall", number);
			finish();
			Log.d("Call", number);
			break;
		case R.id.sms_button:
			sendDialerIntent("startsms", number);
			finish();
			Log.d("Call", number);
			break;

		case R.id.ims_button:
			sendDialerIntent("startims", number);
			finish();
			Log.d("Call", number);
			break;
		case R.id.edit:
			// Opens the contact editor for the contact URI built from contactId.
			startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
			break;
		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		handler = new Handler(getMainLooper());

		name = getIntent().getStringExtra("name");
		// -1 when the intent has no _id extra.
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);
		detailsLayout = (LinearLayout) findViewById(R.id.show_details);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				dialpadReceiver,
				new IntentFilter(SIPProvider.DIALPAD_ACTION));
		favButton = (ImageButton) this.findViewById(R.id.fav);
		favButton.setOnClickListener(new FavClickListener(this));
		findViewById(R.id.edit).setOnClickListener(this);

		refreshFavourite();
		ArrayList numbers = ContactUtils.getPhoneNumbers(
				this, contactId + "");
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		// Display.getSize exists from API 13; older devices use the older width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

		}
		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		// Minimum height of 160 dp, the same band height the crop below uses.
		contactImage.setMinimumHeight((int) dpToPixels(160, this));

		
		Uri uri = ContactUtils.getPhotoUri(
				this, contactId);
		// With no photo URI the placeholder is used; a failed open or a stream that does not
		// decode leaves photo null, and the check below falls back to the placeholder.
		if(uri == null){
			photo = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		}else{
		
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(getContentResolver().openInputStream(
					uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		photo = BitmapFactory.decodeStream(in);
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photo == null) {
			photo = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		}
		}
		// Only photos narrower than the screen are enlarged, keeping their ratio; the width is
		// always set to the screen width. Example: 400×300 on a 1080 px screen gives ratio 2.7 and
		// height 810.
		float scalingRatio = 1;
		if (photo.getWidth() < screenWidth) {
			scalingRatio = screenWidth / photo.getWidth();
		}
		scaledHeight = scalingRatio * photo.getHeight();
		photo = Bitmap.createScaledBitmap(photo, (int) screenWidth,
				(int) scaledHeight, false);
		// Show only the middle band of the scaled photo; scrolling reveals more of it
		scrollOffset = (int) ((scaledHeight - dpToPixels(160, this)) / 2);
		// Example: height 810 and 160 dp = 480 px give an offset of 165, so rows 165 to 644 are
		// shown. A photo shorter than the band gives an offset of 0 and is shown whole.
		if (scrollOffset <= 0) {
			scrollOffset = 0;
		}
		croppedPhoto = Bitmap.createBitmap(photo, 0, scrollOffset,
				photo.getWidth(), photo.getHeight() - (2 * scrollOffset));
		contactImage.setImageBitmap(croppedPhoto);
		TextView displayName = (TextView) findViewById(R.id.display_name);

		phoneNumberList = (ListView) findViewById(R.id.phoneno);

		displayName.setText(name);
		phoneNumberList.setAdapter(new NumberListAdapter(this, this, numbers));

	}
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Paired with activityLeft in onUserLeaveHint.
		ActivityTracker.activityResumed();
	}

	/**
	 * A negative distanceY moves the top of the band up by 5 dp per call, widening the crop by
	 * twice that. Example at 480 dpi: step 15, offset 165 becomes 150 and the crop grows to 810 −
	 * 300 = 510 rows. It stops once the offset is below one step.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolled = true;
		int step = (int) dpToPixels(5, this);
		if (distanceY < 0 && scrollOffset >= step) {
			scrollOffset = scrollOffset - step;
			contactImage.setImageBitmap(Bitmap.createBitmap(photo, 0,
					scrollOffset, photo.getWidth(), photo.getHeight()
							- (2 * scrollOffset)));
		}
		return true;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After a scroll, lifting the finger resets the offset with the formula from onCreate and
		// shows the saved first crop again; every event is still passed to the detector, whose
		// result is returned.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");
			if (scrolled) {

				scrolled = false;
				scrollOffset = (int) ((scaledHeight - dpToPixels(160, this)) / 2);
				contactImage.setImageBitmap(croppedPhoto);
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityTracker.activityLeft();
	}

}
