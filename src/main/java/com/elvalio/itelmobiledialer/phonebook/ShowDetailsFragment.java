/*
 * Shows a contact's name, favourite star, phone numbers and photo inside a ParallaxScrollView, as
 * a fragment that can sit next to the contact list. The contact comes from a Bundle holding name
 * and _id, taken in onCreateView from saved state or the fragment arguments, or swapped in later
 * through showContact without rebuilding the view. The option buttons broadcast the stripped
 * number to the dialer GUI action as the activity does, but hide the options panel instead of
 * finishing. A FragmentDialpadReceiver is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
	private Handler handler;
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private String name = null;
	Long contactId = null;
	String number = "";
	LinearLayout optionsLayout = null;
	private ImageButton callButton = null, smsButton = null, imsButton = null;
	private ListView phoneNumberList;
	private TextView nameView;
	private ImageView contactImage;
	private View rootView;
	private Bundle arguments;
	ParallaxScrollView scrollView;
	private Bitmap photo = null;
	/**
	 * Static, so every instance shares them: hasNoArguments is set on each onCreateView, and
	 * argumentsUpdated is set to true by showContact, with nothing in this class setting it back.
	 */
	public static boolean hasNoArguments, argumentsUpdated = false;

	final void refreshFavourite() {
		boolean isFav = false;
		try {
			isFav = ContactUtils.isFavourite(getActivity(), contactId + "");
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
		Intent dialerGUIIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerGUIIntent.putExtra(action, number);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(dialerGUIIntent);
	}

	private BroadcastReceiver dialpadReceiver = new FragmentDialpadReceiver(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_show_details, container,
				false);
		// Saved state, read under "dataKey", wins over arguments, because it holds the contact that
		// showContact last showed. With neither, the view is built empty and waits for showContact.
		Bundle bundle = null;
		if (savedInstanceState != null && savedInstanceState.getBundle("dataKey") != null) {
			bundle = savedInstanceState.getBundle("dataKey");
		} else if (getArguments() != null) {
			bundle = getArguments();
		}

		// With no bundle, name and contactId stay null, and photo, favourite and numbers are not
		// loaded until showContact supplies a contact.
		hasNoArguments = bundle == null;
		if (!hasNoArguments) {
			arguments = bundle;
			name = arguments.getString("name");
			contactId = arguments.getLong("_id", -1);
		}
		handler = new Handler(getActivity().getMainLooper());
		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);
		// Registered each time the view is built and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				dialpadReceiver,
				new IntentFilter(SIPProvider.DIALPAD_ACTION));
		nameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener(new FragmentFavClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));
		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);
		// The scroll view is looked up here only when a contact is given; loadPhoto looks it up
		// itself when it is still null, so showContact also works after an empty start.
		if (!hasNoArguments) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
			loadPhoto();
		}
		if(!hasNoArguments){
			refreshFavourite();
			ArrayList numbers = ContactUtils.getPhoneNumbers(
					getActivity(), contactId + "");
			nameView.setText(name);
			phoneNumberList
					.setAdapter(new FragmentNumberAdapter(this, getActivity(), numbers));
		}
		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current bundle, including one set by showContact, is saved so a recreated fragment
		// shows the same contact.
		if (arguments != null)
			outState.putBundle("dataKey", arguments);
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	public final void showContact(Bundle newArguments) {
		// Swaps the shown contact without rebuilding the view. The view must already exist,
		// because nameView and phoneNumberList are used directly.
		argumentsUpdated = true;
		arguments = newArguments;
		name = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);
		refreshFavourite();
		ArrayList numbers = ContactUtils.getPhoneNumbers(getActivity(),
				contactId + "");
		nameView.setText(name);
		phoneNumberList.setAdapter(new FragmentNumberAdapter(this, getActivity(), numbers));
		loadPhoto();

	}

	public void onCall(View view) {

	}

	public void onChat(View view) {

	}
	
	
	@Override
	public void onClick(View view) {
		// Strips non-digits as the activity does; the options panel is hidden after any click,
		// including ids not handled below.
		number = number.replaceAll("\\D", "");
		switch (view.getId()) {
		case R.id.call_button:
			sendDialerIntent("startcall", number);
			Log.d("Call", number);
			break;
		case R.id.sms_button:
			sendDialerIntent("startsms", number);
			Log.d("Call", number);
			break;
		case R.id.ims_button:
			sendDialerIntent("startims", number);
			Log.d("Call", number);
			break;
		default:
			break;
		}
		optionsLayout.setVisibility(View.GONE);

	}
	
	public void onSMS(View view) {

	}

	private void loadPhoto() {
		// Above API 14 (ICE_CREAM_SANDWICH) loadContactPhoto is used, otherwise the compat loader.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			photo = ContactUtils.loadContactPhoto(getActivity(), contactId);
		} else {
			photo = ContactUtils.loadContactPhotoCompat(getActivity(), contactId);
		}
		// When no photo is found, the image view shows the placeholder.
		if (photo != null) {
			contactImage.setImageBitmap(photo);
		} else {
			contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
		}
		// The image is handed to the parallax scroll view on every load, so a swapped photo takes
		// part in the effect too.
		scrollView.setParallaxImage(contactImage);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Reports the resume to ActivityTracker.
		ActivityTracker.activityResumed();
	}

	@Override
	public final void onDestroyView() {
		// Unregistering here matches the registration in onCreateView, so each rebuilt view holds
		// one registration.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onDestroyView();
	}
	
}
