/*
 * Builds five tabs: dial pad, contacts, messages, top-up and invite. It starts the SIPProvider
 * singleton before any of them. Local broadcasts on the dialer action and SIPProvider.CALL_ACTION
 * go to a CommandReceiver given this activity. SIPProvider.MESSAGE_ACTION goes to a
 * StatusRequestReceiver. Tab activities such as the dial pad reach the methods below through
 * getParent(), as HangupTask does. onDestroy unregisters both receivers and stops the engine.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.ims.MessagesActivity;
import com.elvalio.itelmobiledialer.phonebook.PhonebookActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The launcher: starts the signalling engine, hosts the dial pad as a tab and carries out what the
 * screens ask of the engine.
 */
public class RootActivity extends TabActivity {

	/** The dial mode that places the call through the phone line instead of VoIP. */
	static final int CALL_THROUGH = 2;

	/** The dial mode of the add_contact button with VIDEO on: a video call. */
	static final int VIDEO_CALL = 15;

	/**
	 * Built with the activity itself, so whatever it does runs against these methods.
	 */
	private final BroadcastReceiver commandReceiver = new CommandReceiver(this);
	private final BroadcastReceiver statusRequestReceiver = new StatusRequestReceiver();

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The engine is started before the tabs are added, so the dial pad's first start finds it
		// already running.
		SIPProvider.getInstance().start(this);

		final TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("dialer")
				.setIndicator(getString(R.string.dialpad))
				.setContent(new Intent(this, ITelMobileDialerGUI.class)));
		tabHost.addTab(tabHost.newTabSpec("contacts")
				.setIndicator(getString(R.string.contacts))
				.setContent(new Intent(this, PhonebookActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("messages")
				.setIndicator(getString(R.string.messages))
				.setContent(new Intent(this, MessagesActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("topup")
				.setIndicator(getString(R.string.top_up))
				.setContent(new Intent(this, MobileTopUpActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("invite")
				.setIndicator(getString(R.string.invite))
				.setContent(new Intent(this, InviteFriendsActivity.class)));

		// NumberEntryListener broadcasts on this action, so its SMS requests land in
		// commandReceiver.
		final IntentFilter commands = new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent");
		commands.addAction(SIPProvider.CALL_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, commands);
		LocalBroadcastManager.getInstance(this).registerReceiver(statusRequestReceiver,
				new IntentFilter(SIPProvider.MESSAGE_ACTION));
	}

	/**
	 * The entered operator code is kept and registration starts again with it.
	 */
	final void setOperatorCode(final String operatorCode) {
		// Shares the "MobileDialer" preferences and the "operatorcode" key with SettingsActivity.
		// commit() writes synchronously, so the code is stored before reregister runs.
		getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("operatorcode", operatorCode).commit();
		reregister();
	}

	/**
	 * Each number is recorded in ContactStore before any mode is chosen. With mode 2 the system
	 * places the call through a tel: URI. Mode 15 sends a video invite and opens the outgoing
	 * video screen. Any other mode sends a voice invite and opens CallFrameGUIActivity marked
	 * "outgoing". DialTask passes 1, so it takes that last branch.
	 */
	final void dial(final String number, final int mode) {
		ContactStore.getInstance(this).addDialedNumber(number);
		if (mode == CALL_THROUGH) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		} else if (mode == VIDEO_CALL) {
			SIPProvider.getInstance().invite(number, true);
			startActivity(new Intent(this, OutgoingVideoCallerAcitivity.class).putExtra("number", number));
		} else {
			SIPProvider.getInstance().invite(number, false);
			startActivity(new Intent(this, CallFrameGUIActivity.class)
					.putExtra("from_dialer", "outgoing").putExtra("number", number));
		}
	}

	/**
	 * A null SIPProvider.rate shows the "undefined" string instead.
	 */
	final String getRate() {
		return SIPProvider.rate != null ? SIPProvider.rate : getString(R.string.undefined);
	}

	final void reregister() {
		SIPProvider.getInstance().register();
	}

	final void finishAll() {
		finish();
	}

	/**
	 * A dial pad that finds the dialer unregistered starts registration.
	 */
	final void setRegistered(final boolean registered) {
		// true changes nothing; only false starts registration again.
		if (!registered) {
			reregister();
		}
	}

	final void showMessage(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	final void endCall() {
		SIPProvider.getInstance().hangup();
	}

	/**
	 * Receivers are removed before the engine stops, then the framework's own teardown runs.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusRequestReceiver);
		SIPProvider.getInstance().stop();
		super.onDestroy();
	}
}
