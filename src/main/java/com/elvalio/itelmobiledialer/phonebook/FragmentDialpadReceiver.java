/*
 * Enables or disables the fragment's call and chat buttons from dial-pad broadcasts that carry a
 * registration or no-network extra.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The details fragment's twin of DialpadReceiver: calls and chats only while registered.
 */
final class FragmentDialpadReceiver extends BroadcastReceiver {

	private final ShowDetailsFragment frag;

	FragmentDialpadReceiver(ShowDetailsFragment frag) {
		this.frag = frag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other dial-pad broadcasts, such as a rate answer, leave the buttons as they are.
		if (intent.hasExtra("registered") || intent.hasExtra("nonetwork")) {
			// A no-network broadcast has no "registered" extra, so this reads false and disables
			// both buttons.
			final boolean registered = intent.getBooleanExtra("registered", false);
			frag.optionsLayout.findViewById(R.id.call_button).setEnabled(registered);
			frag.optionsLayout.findViewById(R.id.ims_button).setEnabled(registered);
		}
	}
}
