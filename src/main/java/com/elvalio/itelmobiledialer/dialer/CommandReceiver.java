package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.SmsManager;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The one receiver of the screens' commands on "com.elvalio.itelmobiledialer.dialerguiintent".
 * "startcall" dials its number from the dial pad; "startsms" opens the system SMS composer for it;
 * "from_call" and "send_dtmf" control the call and its audio route. It also hears the engine's
 * call state and opens the call screen for an incoming call.
 * "sendsms" sends the "compose" text to each number in "to1"; "changestatus" publishes the presence.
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
		if ("incoming".equals(intent.getStringExtra("callstate"))) {
			root.startActivity(new Intent(root, CallFrameGUIActivity.class)
					.putExtra("from_dialer", "incoming")
					.putExtra("number", intent.getStringExtra("number")));
		}
		if (intent.hasExtra("send_dtmf")) {
			SIPProvider.getInstance().sendDtmf(intent.getStringExtra("send_dtmf"));
		}
		if (intent.hasExtra("from_call")) {
			callCommand(intent.getStringExtra("from_call"));
		}
		chat(intent);
		group(intent);
		if (intent.hasExtra("changestatus")) {
			SIPProvider.getInstance().publishPresence();
		}
	}

	/**
	 * "outgoingmessage" and "outgoingfile" ({number, text or path}) go to the switch; "startims"
	 * opens the chat with the number.
	 */
	private void chat(final Intent intent) {
		if (intent.hasExtra("outgoingmessage")) {
			final String[] message = intent.getStringArrayExtra("outgoingmessage");
			SIPProvider.getInstance().sendMessage(message[0], message[1]);
		}
		if (intent.hasExtra("outgoingfile")) {
			final String[] file = intent.getStringArrayExtra("outgoingfile");
			SIPProvider.getInstance().sendFile(file[0], file[1]);
		}
		if (intent.hasExtra("startims")) {
			root.startActivity(new Intent(root, SendMessageActivity.class).putExtra("number",
					intent.getStringExtra("startims")));
		}
	}

	private void callCommand(final String command) {
		final AudioManager audio = (AudioManager) root.getSystemService(Context.AUDIO_SERVICE);
		if (command.equals("accept")) {
			SIPProvider.getInstance().accept();
		} else if (command.equals("reject")) {
			root.endCall();
		} else if (command.endsWith("_mute")) {
			audio.setMicrophoneMute(command.startsWith("start"));
		} else if (command.endsWith("_speaker")) {
			audio.setSpeakerphoneOn(command.startsWith("start"));
		} else if (command.endsWith("_sound")) {
			audio.setStreamMute(AudioManager.STREAM_VOICE_CALL, command.startsWith("stop"));
		} else if (command.equals("start_bluetooth")) {
			audio.startBluetoothSco();
			audio.setBluetoothScoOn(true);
		} else if (command.equals("stop_bluetooth")) {
			audio.setBluetoothScoOn(false);
			audio.stopBluetoothSco();
		}
	}

	private static final String[] GROUP_COMMANDS = { "creategroup", "addgroupmember",
			"removegroupmember", "changegroupname", "leavegroup" };

	/** The group commands (as SIPProvider.changeGroup's actions) and group messages go to the switch. */
	private void group(final Intent intent) {
		for (int action = 0; action < GROUP_COMMANDS.length; action++) {
			if (intent.hasExtra(GROUP_COMMANDS[action])) {
				final String[] args = action == 4 ? new String[] { intent.getStringExtra("leavegroup"), "" }
						: intent.getStringArrayExtra(GROUP_COMMANDS[action]);
				SIPProvider.getInstance().changeGroup(action, args[0], args[1]);
			}
		}
		final String[] message = intent.getStringArrayExtra("outgoinggroupmessage");
		if (message != null) {
			SIPProvider.getInstance().sendGroupMessage(message[0], message[1]);
		}
	}
}
