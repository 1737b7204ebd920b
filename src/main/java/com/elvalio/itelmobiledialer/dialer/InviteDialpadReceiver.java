package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows the engine's registration state on the invite tab; a switch that can't be reached counts
 * as not registered.
 */
final class InviteDialpadReceiver extends BroadcastReceiver {

	final InviteFriendsActivity act;

	InviteDialpadReceiver(final InviteFriendsActivity act) {
		this.act = act;
	}

	public final void onReceive(final Context context, final Intent intent) {
		if (intent.hasExtra("registered") || intent.hasExtra("nonetwork")) {
			final boolean registered = intent.getBooleanExtra("registered", false);
			act.showStatus(act.getString(registered ? R.string.registered : R.string.registering));
			act.setIndicator(registered);
		}
	}
}
