package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Takes the engine's registration state to the details screen: calls and chats over the switch
 * are offered only while the dialer is registered.
 */
final class DialpadReceiver extends BroadcastReceiver {

	private final ShowDetailsActivity act;

	DialpadReceiver(ShowDetailsActivity act) {
		this.act = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("registered") || intent.hasExtra("nonetwork")) {
			final boolean registered = intent.getBooleanExtra("registered", false);
			act.optionsLayout.findViewById(R.id.call_button).setEnabled(registered);
			act.optionsLayout.findViewById(R.id.ims_button).setEnabled(registered);
		}
	}
}
