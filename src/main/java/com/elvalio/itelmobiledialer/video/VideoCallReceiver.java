package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The engine's call state for a video screen: an ended call closes it; an answered one moves the
 * ringing screen on to VideoCallFrameActivity.
 */
final class VideoCallReceiver extends BroadcastReceiver {

	final Activity activity;

	VideoCallReceiver(final Activity activity) {
		this.activity = activity;
	}

	public final void onReceive(final Context context, final Intent intent) {
		final String state = intent.getStringExtra("callstate");
		if ("connected".equals(state) && activity instanceof OutgoingVideoCallerAcitivity) {
			// The camera is closed first, so the next screen can open it.
			OutgoingVideoCallerAcitivity.onPreviewSurfaceDestroyed((OutgoingVideoCallerAcitivity) activity);
			activity.startActivity(new Intent(activity, VideoCallFrameActivity.class)
					.putExtras(activity.getIntent()));
			activity.finish();
		} else if ("ended".equals(state)) {
			activity.finish();
		}
	}
}
