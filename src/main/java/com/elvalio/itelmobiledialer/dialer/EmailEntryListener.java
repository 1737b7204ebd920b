/*
 * Builds a send intent for one typed address and hands it to whatever mail app answers
 * ACTION_SEND.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Opens a mail client with the invite to the entered address (dialog 104); an empty field opens
 * nothing.
 */
final class EmailEntryListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity act;
	final EditText editText;

	EmailEntryListener(final InviteFriendsActivity act, final EditText editText) {
		this.act = act;
		this.editText = editText;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// Trimming makes a field of spaces count as empty, so it opens no mail app.
		final String address = editText.getText().toString().trim();
		if (address.length() > 0) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.email_subject));
			// replaceAll treats "name" as a regular expression and swaps every occurrence in the
			// invite text for the app's name.
			intent.putExtra(Intent.EXTRA_TEXT, act.getString(R.string.sms_content)
					.replaceAll("name", act.getString(R.string.app_name)));
			// EXTRA_EMAIL takes an array of recipients; here it holds just the one entered
			// address.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			act.startActivity(intent);
		}
	}
}
