package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;

/**
 * The top-up log by date; the pending top-ups are asked about at the service and the log shows
 * again (run) when it answers.
 */
public class TopUpLogReportActivity extends Activity implements Runnable {

	TopUpManager topUpManager;
	final Handler handler = new Handler();
	/** The service's ids of the pending top-ups. */
	String[] pendingIds = new String[0];
	private TopUpLogAdapter adapter;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_log);
		topUpManager = TopUpManager.getInstance(this);
		adapter = new TopUpLogAdapter(this, "date");
		((ListView) findViewById(R.id.log)).setAdapter(adapter);
		run();
		topUpManager.logScreen = this;
		new TopUpLogLoadTask(this).execute(new String[] { "" });
	}

	@Override
	protected void onDestroy() {
		if (topUpManager.logScreen == this) {
			topUpManager.logScreen = null;
		}
		adapter.refreshCursor(null);
		super.onDestroy();
	}

	/**
	 * Reads the log again; the status bar tells how many top-ups are still pending.
	 */
	public final void run() {
		final Cursor cursor = ContactStore.getInstance(this).getTopUps();
		final ArrayList<String> pending = new ArrayList<String>();
		while (cursor.moveToNext()) {
			final int status = cursor.getInt(cursor.getColumnIndex("status"));
			if (status != 0 && status != 1) {
				pending.add(cursor.getString(cursor.getColumnIndex("service_id")));
			}
		}
		pendingIds = pending.toArray(new String[pending.size()]);
		adapter.refreshCursor(cursor);
		handler.post(new LogSetInfoRunnable(this, getString(R.string.pending_top_ups,
				pendingIds.length)));
		handler.post(new LogSetStatusImageRunnable(this, ConfirmTopUpActivity
				.statusImage(pendingIds.length > 0 ? 2 : 1)));
	}
}
