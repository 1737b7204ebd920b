package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The page of the contacts tab. It holds the contact list and keeps the clicked row checked, which
 * marks the contact shown beside the list.
 */
public final class PhonebookFragment extends Fragment implements OnContactClickedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.contacts_list, new ContactsFragment()).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phonebook_page, container, false);
	}

	@Override
	public void onContactClicked(int position) {
		((ContactsFragment) getChildFragmentManager().findFragmentById(R.id.contacts_list))
				.contactList.setItemChecked(position, true);
	}
}
