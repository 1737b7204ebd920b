/*
 * Lists the phone's contacts by name with a tick box each. The SMS and e-mail buttons share the
 * list, so each reads the same ticks. InvitePagerAdapter creates this page inside
 * InviteFriendsActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The invite page: the contacts to tick, and the SMS and e-mail buttons that ask to invite them
 * (dialogs 101 and 102).
 */
public final class InviteContactsFragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The cast holds only while this fragment is hosted by InviteFriendsActivity.
		final InviteFriendsActivity act = (InviteFriendsActivity) getActivity();
		final View page = inflater.inflate(R.layout.invite_contacts_page, container, false);
		// The activity manages the cursor's life. _ID is required by the cursor adapter, and it
		// becomes each row's stable id.
		final Cursor cursor = act.managedQuery(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		final ListView list = (ListView) page.findViewById(R.id.invite_list);
		// Multiple choice lets the list keep several ticks for getCheckedItemIds, which returns
		// contact _IDs.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Flags 0 register no content observer, so the list does not requery when contacts change.
		list.setAdapter(new SimpleCursorAdapter(act, android.R.layout.simple_list_item_multiple_choice,
				cursor, new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
		page.findViewById(R.id.invite_sms).setOnClickListener(new InviteActionListener(act, list, 101));
		page.findViewById(R.id.invite_email).setOnClickListener(new InviteActionListener(act, list, 102));
		return page;
	}
}
