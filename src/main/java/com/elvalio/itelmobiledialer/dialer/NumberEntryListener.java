/*
 * Packs one typed number and the invite text into a local broadcast. RootActivity's command
 * receiver listens for that action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Asks the dialer to send the SMS invite to the entered number (dialog 103); an empty field sends
 * nothing.
 */
final class NumberEntryListener implements DialogInterface.OnClickListener {

	final InviteFriendsActivity act;
	final EditText editText;

	NumberEntryListener(final InviteFriendsActivity act, final EditText editText) {
		this.act = act;
		this.editText = editText;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// Trimming makes a field of spaces count as empty, so nothing is sent.
		final String number = editText.getText().toString().trim();
		if (number.length() > 0) {
			// RootActivity registers its command receiver for this action with
			// LocalBroadcastManager, so the intent stays in this process.
			final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			// The key marks the request as an SMS send; its empty value carries nothing.
			intent.putExtra("sendsms", "");
			intent.putExtra("to1", new String[] { number });
			// The same text the e-mail invite uses: every "name" is replaced, as a regular
			// expression, with the app's name.
			intent.putExtra("compose", act.getString(R.string.sms_content)
					.replaceAll("name", act.getString(R.string.app_name)));
			LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
		}
	}
}
