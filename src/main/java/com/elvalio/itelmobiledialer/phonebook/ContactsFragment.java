/*
 * Shows the device's contacts that have a non-empty display name and a phone number as a
 * searchable list sorted by name, with a touchable side index, and keeps a map of presence data
 * beside it. Two loaders feed it: loader 0 is a CursorLoader over the contacts provider, whose
 * cursor goes into the adapter and is split into index sections, and loader 1 is a ContactsLoader,
 * whose rows fill presenceMap by contact id. Views are looked up in onActivityCreated, and
 * onStart, onResume and the loader callbacks use them. When a details fragment is in the same
 * activity, the list uses single choice, and the checked row is saved and restored through the
 * instance state.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactPresence;
import com.elvalio.itelmobiledialer.util.ScrollPauseListener;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hosting activity must implement ContactDetailsCallback, checked in onAttach, and the parent
 * fragment must implement OnContactClickedListener, checked in onStart; either cast failing throws
 * ClassCastException.
 */
public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
	private View rootView = null;
	ListView contactList = null;
	static Context appContext;
	TextView scrollText = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	EditText searchText = null;
	private ImageButton addContactButton = null;
	/**
	 * Static, so every instance shares these touch coordinates; scrollToSection reads touchOffset
	 * as a distance along the side index's height.
	 */
	static float touchY, touchStartY, touchDownY, touchOffset;
	ScrollPauseListener scrollListener;
	/**
	 * Public and static, and set to true in onActivityCreated, onResume and after every contacts
	 * load.
	 */
	public static boolean listReady = true;
	ContactsAdapter adapter;
	String searchQuery;
	Bundle savedState;
	View emptyView = null;
	private Handler handler = null;
	/**
	 * Each element is an Object[] whose element 0 is the section name and element 1 the list
	 * position, as scrollToSection reads them; rebuilt on each contacts load.
	 */
	private ArrayList sections = null;
	/**
	 * Static, so the shown or hidden state outlives the fragment instance; toggleList acts only
	 * when the requested state differs from it.
	 */
	private static boolean showingSearch = false;
	OnContactClickedListener contactClickedListener;
	private boolean firstLoad = true;
	private String[] projection;
	/**
	 * Keys are Long contact ids, boxed from the row's int id, so lookups must use Long keys;
	 * writes lock on the map itself.
	 */
	HashMap presenceMap = null;
	GestureDetector gestureDetector;
	ContactDetailsCallback contactSelectedListener;

	/**
	 * Needs searchText, so it only works after onActivityCreated has looked it up.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	/**
	 * Showing makes the list visible and hides the empty view; hiding shows the empty view and
	 * makes the list INVISIBLE, so it keeps its layout space. Animation is optional, and nothing
	 * happens if showingSearch already matches.
	 */
	private void toggleList(boolean show, boolean usingAnimation) {
		if (showingSearch != show) {
			showingSearch = show;
			if (show) {
				if (usingAnimation) {
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
					contactList.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);
				contactList.setVisibility(View.VISIBLE);
			} else {
				if (usingAnimation) {
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
					contactList.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				}
				emptyView.setVisibility(View.VISIBLE);
				contactList.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is kept statically so it outlives the activity; both gesture
		// detectors are built with it.
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(R.layout.phonebook_contacts, container,
				false);
		return rootView;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			contactSelectedListener = (ContactDetailsCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactSelectedListener");
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedState = savedInstanceState;
		if (savedInstanceState != null) {
			// The key "fisrtLoad" must match the one written in onSaveInstanceState(), spelling included.
			firstLoad = savedInstanceState.getBoolean("fisrtLoad");
		}
		// presenceMap is created before loader 1 is started because that loader's results are
		// written into it.
		getLoaderManager().initLoader(0, null, this);
		presenceMap = new HashMap();
		getLoaderManager().initLoader(1, null, this);

	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// The contacts cursor is detached from the adapter on reset; a reset of the presence
		// loader empties the map.
		if (loader.getId() == 0) {
			adapter.swapCursor(null);
		} else {
			presenceMap.clear();
		}
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// Loader 0 delivers the contact list, the other one the presence data
		if (loader.getId() == 0) {
			adapter.swapCursor(cursor);
			// Only in the two-pane layout and on a fresh cursor: the saved checked row is restored
			// if no row is checked yet. getInt returns 0 when the key is absent.
			if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null && cursor.isBeforeFirst()) {
				if (firstLoad) {
					firstLoad = false;
				}
				if (contactList.getCheckedItemPosition() == -1) {
					if (savedState != null) {
						contactList.setItemChecked(
								savedState.getInt("selectedItem"), true);
					}
				}
			}
			listReady = true;
			if (cursor != null) {
				// Sections are built from the display_name column and handed to the side index,
				// and the scroll letter is hidden again.
				sections = CustomLinearLayout.buildSections(
						cursor, "display_name");
				sideIndex.setSections(sections);
				scrollText.setVisibility(View.GONE);
			}
		} else {
			if (cursor != null) {
				// Every presence row is read into a ContactPresence; a repeated id overwrites the
				// earlier entry.
				if (cursor.moveToFirst()) {
					do {
						ContactPresence presence = new ContactPresence();
						presence.id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						presence.number = cursor.getString(cursor
								.getColumnIndex("number"));
						presence.presenceState = cursor.getInt(cursor
								.getColumnIndex("presencestate"));
						presence.presenceNote = cursor.getString(cursor
								.getColumnIndex("presencenote"));
						synchronized (presenceMap) {
							presenceMap.put((long) presence.id, presence);
						}
					} while (cursor.moveToNext());
				}
			}
		}

	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {

		AsyncTaskLoader loader = null;
		// For the contacts loader the query is read from the search field once it exists; before
		// that the last value kept in searchQuery is used. A non-empty query goes through the
		// URL-encoded filter URI, an empty one lists all contacts; the selection drops null or
		// empty names and contacts without a phone number, and sorting uses localized collation
		// ascending.
		if (id == 0) {
			projection = new String[] { ContactsContract.Data._ID,
					ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.Data.LOOKUP_KEY,
					ContactsContract.Data.PHOTO_ID };
			if (searchText != null) {
				searchQuery = searchText.getText().toString();
			}
			Uri uri = null;

			if (searchQuery != null && !searchQuery.equals("")) {
				uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchQuery));
			} else {
				uri = ContactsContract.Contacts.CONTENT_URI;
			}
			loader = new CursorLoader(getActivity(), uri, projection,
					"((" + ContactsContract.Contacts.DISPLAY_NAME
							+ " NOTNULL) AND ("
							+ ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
							+ "=1) AND ("
							+ ContactsContract.Contacts.DISPLAY_NAME
							+ " != '' ))", null, ContactsContract.Data.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");
		} else {
			// Any id other than 0 gets a ContactsLoader.
			loader = new ContactsLoader(this, getActivity());
		}

		return loader;
	}

	@Override
	public final void setListShownNoAnimation(boolean shown) {
		// The argument is ignored: the list is always shown, without animation.
		toggleList(true, false);
	}

	/**
	 * Maps touchOffset to a section by splitting the side index height evenly. Example: height 500
	 * with 25 sections gives 20 px each, so an offset of 130 picks index 6, 520 gives 26 and is
	 * clamped to 24, and -30 gives -1 and is clamped to 0.
	 */
	public final void scrollToSection() {
		if (sections != null && sections.size() > 0) {
			double height = sideIndex.getHeight();
			int sectionCount = sections.size();
			double heightPerSection = height / sectionCount;
			int itemPosition = (int) (touchOffset / heightPerSection);
			if (itemPosition >= sections.size()) {
				itemPosition = sections.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if (itemPosition < 0) {
				Log.d("itemPosition converted", String.valueOf(0));
				itemPosition = 0;
			}
			Log.d("Index Item Position", String.valueOf(itemPosition));
			Object[] item;
			item = (Object[]) sections.get(itemPosition);
			final String sectionName = (String) item[0];
			scrollText.setVisibility(View.VISIBLE);
			// The scroll letter is made visible before the task that shows the section name is
			// posted.
			handler.post(new ScrollToSectionTask(this, sectionName));
			// The position is parsed from its string form, so a non-numeric value throws
			// NumberFormatException; negatives are clamped to 0.
			int pos = Integer.parseInt(item[1].toString());
			if (pos < 0) {
				pos = 0;
			}
			getListView().setSelection(pos);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		savedState = savedInstanceState;
		// The adapter is created first because the scroll listener below is built around it.
		adapter = new ContactsAdapter(this);
		setListAdapter(adapter);
		listReady = true;
		handler = new Handler();
		mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);
		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		addContactButton = (ImageButton) rootView
				.findViewById(R.id.add_contact);
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(this));
		scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
		scrollText.setVisibility(View.INVISIBLE);
		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new ContactsPreDrawListener(this));
		contactList = (ListView) rootView.findViewById(android.R.id.list);
		emptyView = rootView.findViewById(R.id.empty);

		scrollListener = new ScrollPauseListener(adapter);
		this.contactList.setOnScrollListener(scrollListener);
		sideIndex = (CustomLinearLayout) rootView
				.findViewById(R.id.side_index);
		// Touches on the side index go to SideIndexTouchListener; the detector stored here wraps
		// SideIndexGestureListener.
		gestureDetector = new GestureDetector(appContext,
				new SideIndexGestureListener(this));
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
		new GestureDetector(appContext,
				new ContactsGestureListener(this));

	}

	@Override
	public final void setListShown(boolean showing) {
		toggleList(showing, true);

	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key spelling as read back in onCreate(Bundle).
		outState.putBoolean("fisrtLoad", firstLoad);
		// The checked position is saved only in the two-pane layout, and is -1 when no row is
		// checked.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			outState.putInt("selectedItem", contactList.getCheckedItemPosition());
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Single choice is enabled only when the details fragment is present, so a tapped row
		// stays highlighted.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		try {
			// The parent returned by getParentFragment() must implement OnContactClickedListener.
			contactClickedListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		listReady = true;
		// On every resume the main window takes focus, the scroll letter is hidden and the
		// keyboard closed.
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	public final void clearSelection() {
		// With no row checked the position is -1.
		contactList.setItemChecked(contactList.getCheckedItemPosition(), false);
	}

}
