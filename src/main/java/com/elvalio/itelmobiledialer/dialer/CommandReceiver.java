package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * The one receiver of the screens' commands on "com.elvalio.itelmobiledialer.dialerguiintent".
 * "startcall" dials its number from the dial pad; "startsms" opens the system SMS composer for it;
 * "sendsms" sends the "compose" text to each number in "to1".
 */
final class CommandReceiver extends BroadcastReceiver {

	final RootActivity root;

	CommandReceiver(final RootActivity root) {
		this.root = root;
	}

	public final void onReceive(final Context context, final Intent intent) {
		if (intent.hasExtra("startcall")) {
			root.getTabHost().setCurrentTabByTag("dialer");
			ITelMobileDialerGUI.callNumber((ITelMobileDialerGUI) root
					.getLocalActivityManager().getActivity("dialer"),
					intent.getStringExtra("startcall"));
		}
		if (intent.hasExtra("startsms")) {
			root.startActivity(new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + intent.getStringExtra("startsms"))));
		}
		if (intent.hasExtra("sendsms")) {
			final String[] numbers = intent.getStringArrayExtra("to1");
			for (int i = 0; i < numbers.length; i++) {
				SmsManager.getDefault().sendTextMessage(numbers[i], null,
						intent.getStringExtra("compose"), null, null);
			}
		}
	}
}
