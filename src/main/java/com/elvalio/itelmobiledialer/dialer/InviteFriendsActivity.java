/*
 * Invite screen that shows contact pages in a ViewPager and sends invitations to the selected
 * contacts. SMS invites go out as a local broadcast to the dialer intent, while e-mail invites
 * open an ACTION_SEND chooser. Menu items open dialogs 103 and 104 for typing a number or address
 * by hand. The registration status text and indicator mirror ITelMobileDialerGUI.registrationState
 * and SIPProvider.registered, and updates are posted through handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ScrollPauseListener;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;

public class InviteFriendsActivity extends FragmentActivity {

	/**
	 * Holds Long contact ids and is read when dialog 102 is built, so it must be set before that
	 * dialog is shown.
	 */
	ArrayList selectedIds;
	static Context appContext;
	static ScrollPauseListener scrollListener = null;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private Handler handler;
	
	private BroadcastReceiver dialpadReceiver = new InviteDialpadReceiver(this);

	// Sends the first phone number of each selected contact to the dialer as an SMS invitation
	static void sendSmsInvites(final InviteFriendsActivity activity, final ArrayList contactIds) {
		final ArrayList numbers = new ArrayList();
		// For each contact, the phone table is queried for rows with that contact_id sorted by
		// number, and the first number found is used. Contacts without a phone number are skipped,
		// and no broadcast is sent when none remain.
		for (int i = 0; i < contactIds.size(); i++) {
			final long contactId = (Long) contactIds.get(i);
			final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			final String[] projection = { "_id", "contact_id", "data1", "data2" };
			final String selection = "contact_id = '" + contactId + "'";
			final Cursor cursor = activity.getContentResolver().query(uri,
					projection, selection, null, "data1 COLLATE LOCALIZED ASC");
			Log.d("result found", "" + cursor.getCount());
			final int columnIndex = cursor.getColumnIndex("data1");
			final String number;
			if (cursor.moveToNext()) {
				number = cursor.getString(columnIndex);
			} else {
				number = null;
			}
			cursor.close();
			if (number != null) {
				numbers.add(number);
			}
		}

		if (numbers.size() != 0) {
			final String[] recipients = (String[]) numbers.toArray(new String[numbers.size()]);
			// Recipients travel under "to1" with the "sendsms" marker. Every "name" in the
			// sms_content text is replaced with the app name, so "Try name" becomes "Try" followed
			// by the app name.
			final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("sendsms", "");
			intent.putExtra("to1", recipients);
			intent.putExtra("compose", activity.getString(R.string.sms_content)
					.replaceAll("name", activity.getString(R.string.app_name)));
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}

	// Opens a mail client with an invitation addressed to the selected contacts' e-mails
	static void sendEmailInvites(final InviteFriendsActivity activity, final ArrayList contactIds) {
		final ArrayList emails = new ArrayList();
		String email;
		// Contacts with no e-mail are skipped. If none remain, no mail intent is started.
		for (int i = 0; i < contactIds.size(); i++) {
			email = ContactUtils.getEmail(activity, (Long) contactIds.get(i));
			if (email != null) {
				emails.add(email);
			}
		}

		if (emails.size() != 0) {
			final String[] recipients = (String[]) emails.toArray(new String[emails.size()]);
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
			intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.sms_content)
					.replaceAll("name", activity.getString(R.string.app_name)));
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			activity.startActivity(intent);
		}
	}

	/**
	 * Posting lets receivers call this from any thread, but handler must already exist, which is
	 * why onCreate creates it before calling this method.
	 */
	public final void showStatus(final String text){
		handler.post(new StatusTextUpdater(this, text));
	}
	
	public final void setIndicator(final boolean registered){
		final int resId = registered?R.drawable.active:R.drawable.inactive;
		handler.post(new IndicatorUpdater(this, resId));
	}
	
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invite_friends_main_layout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new InvitePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		handler = new Handler();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter(SIPProvider.DIALPAD_ACTION));
		
		// Starts with the dialer screen's last known status and registration flag; the receiver
		// keeps them current afterwards.
		showStatus(ITelMobileDialerGUI.registrationState);
		setIndicator(SIPProvider.registered);
		
		// Without the VOIP preference, registration status means nothing here, so the view is
		// hidden.
		if (!SIPProvider.getPreference().VOIP) {findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);}
	}

	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
	}

	protected Dialog onCreateDialog(final int id) {
		AlertDialog dialog = null;

		String title, content;
		AlertDialog.Builder builder;
		EditText editText;

		switch (id) {
		case 101:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setMessage(getString(R.string.send_sms_confirmation))
					.setTitle(getString(R.string.send_sms_title))
					.setPositiveButton(getString(R.string.yes_button), new SmsConfirmListener(this))
					.setNegativeButton(getString(R.string.no_button), null).create();

			break;
		case 102:
			final ArrayList sendList = new ArrayList();
			String email;
			for (int i = 0; i < selectedIds.size(); i++) {
				email = ContactUtils.getEmail(this,(Long)selectedIds.get(i));
				if (email != null) {
					sendList.add(email);
				}
			}
			
			// When no selected contact has an e-mail, a toast is shown and the method returns
			// null, so no confirmation dialog is created.
			if (sendList.size() == 0) {
				Toast.makeText(this, getString(R.string.no_email_alert), 2000).show();
				break;
			}
			
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setMessage(getString(R.string.send_email_confirmation))
					.setTitle(getString(R.string.send_email_title))
					.setPositiveButton(getString(R.string.yes_button), new EmailConfirmListener(this))
					.setNegativeButton(getString(R.string.no_button), null).create();

			break;
		case 103:
			title = getString(R.string.enter_number_title);
			content = getString(R.string.enter_number_content);

			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon).setTitle(title);
			editText = new EditText(this);

			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setHint(content);

			builder.setPositiveButton(android.R.string.ok, new NumberEntryListener(this, editText));
			builder.setOnCancelListener(new NumberEntryCancelListener(this));
			dialog = builder.create();
			dialog.setView(editText, 10, 10, 10, 10);

			break;
		case 104:
			title = getString(R.string.enter_email_title);
			content = getString(R.string.enter_email_content);

			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon).setTitle(title);
			editText = new EditText(this);

			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			editText.setHint(content);

			builder.setPositiveButton(android.R.string.ok, new EmailEntryListener(this, editText));
			builder.setNegativeButton(R.string.cancel, new EmailEntryDismissListener(this));
			builder.setOnCancelListener(new EmailEntryCancelListener(this));
			dialog = builder.create();
			dialog.setView(editText, 10, 10, 10, 10);

			break;
		}

		return dialog;
	}

	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.send_sms:
			// Removing the dialog before showing it makes each menu tap build a new dialog with an
			// empty field, instead of reusing the cached one.
			removeDialog(103);
			showDialog(103);
			break;

		case R.id.send_email:
			removeDialog(104);
			showDialog(104);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}


}
