package com.elvalio.itelmobiledialer.customview;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the system contact pick for request 0, whose result fills the dial pad's number.
 */
final class PickContactListener implements View.OnClickListener {

	final Activity activity;

	PickContactListener(final Activity activity) {
		this.activity = activity;
	}

	public final void onClick(final View view) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				Contacts.CONTENT_URI), 0);
	}
}
