package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Shows the engine's call state on the call screen: ringing; connected, with the in-call layout,
 * the link quality bar and the call timer (run() ticks it each second); ended, which closes the
 * screen. The link is rated whenever the media asks while connected.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver implements Runnable {

	final CallFrameGUIActivity frame;
	private long connectedAt;

	DialerBroadcastReceiver(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onReceive(final Context context, final Intent intent) {
		final String state = intent.getStringExtra("callstate");
		if ("ringing".equals(state)) {
			frame.statusText.setText(R.string.ringing);
		} else if ("connected".equals(state)) {
			frame.statusText.setText(R.string.connected);
			frame.showCallingLayout();
			frame.qualityBar.setVisibility(View.VISIBLE);
			connectedAt = SystemClock.elapsedRealtime();
			run();
		} else if ("ended".equals(state)) {
			frame.statusText.setText(R.string.call_ended);
			frame.hideQualityBar();
		}
		if (intent.hasExtra("linkquality") && frame.qualityBar.getVisibility() == View.VISIBLE) {
			frame.updateLinkQuality();
		}
	}

	/** Shows the time since the call connected, then again a second later, until the call ends. */
	public final void run() {
		if (frame.qualityBar.getVisibility() == View.VISIBLE && !frame.isFinishing()) {
			final long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
			frame.timerText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			frame.timerText.postDelayed(this, 1000);
		}
	}
}
