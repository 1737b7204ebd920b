package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The contacts tab: the contact list, and beside it the details pane where the layout has one.
 * A chosen contact shows in that pane, or else in ShowDetailsActivity.
 */
public final class PhonebookActivity extends FragmentActivity implements ContactDetailsCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_main);
		if (savedInstanceState == null) {
			final FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction().add(R.id.contacts_container, new PhonebookFragment());
			if (findViewById(R.id.showdetails_fragment) != null) {
				transaction.add(R.id.showdetails_fragment, new ShowDetailsFragment());
			}
			transaction.commit();
		}
	}

	@Override
	public void onContactSelected(Bundle contact) {
		final ShowDetailsFragment details = (ShowDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment);
		if (details != null) {
			details.showContact(contact);
		} else {
			startActivity(new Intent(this, ShowDetailsActivity.class).putExtras(contact));
		}
	}
}
