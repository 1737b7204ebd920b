package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Answers a chat screen's status request ("changestatus" on the message action) with the
 * registration state ("registered").
 */
final class StatusRequestReceiver extends BroadcastReceiver {

	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getBooleanExtra("changestatus", false)) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SIPProvider.MESSAGE_ACTION)
					.putExtra("registered", SIPProvider.registered));
		}
	}
}
