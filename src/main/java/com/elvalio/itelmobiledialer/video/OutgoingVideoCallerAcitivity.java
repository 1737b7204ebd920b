/*
 * Shows the ringing side of an outgoing video call. onCreate fills in the number and status, hides
 * the in-call tools, gives the preview surface to OutgoingVideoSurfaceCallback and listens for the
 * engine's call-state broadcasts through VideoCallReceiver. The camera fields are shared with
 * those helpers, and VideoCallReceiver calls onPreviewSurfaceDestroyed to free the camera before
 * the answered-call screen opens. Commands to the engine go out as local broadcasts through send,
 * which VideoCallFrameActivity also uses.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The outgoing video call while it rings: the camera's preview and the number; the end button
 * rejects the call. When the other end answers, VideoCallFrameActivity takes over.
 */
public class OutgoingVideoCallerAcitivity extends Activity {

	/**
	 * Static, so the chosen camera id is shared by every instance and outlives one screen.
	 */
	static int cameraId;
	SurfaceHolder previewHolder;
	CameraController camera;
	boolean previewing;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two must stay paired.
	 */
	private final BroadcastReceiver callReceiver = new VideoCallReceiver(this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call);
		findViewById(R.id.video_tools).setVisibility(View.GONE);
		((TextView) findViewById(R.id.video_number)).setText(getIntent().getStringExtra("number"));
		((TextView) findViewById(R.id.video_status)).setText(R.string.calling);
		((SurfaceView) findViewById(R.id.video_surface)).getHolder()
				.addCallback(new OutgoingVideoSurfaceCallback(this));
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
				new IntentFilter(SIPProvider.CALL_ACTION));
	}

	static boolean hasCamera(final int id) {
		return CameraController.hasCamera(id);
	}

	final boolean openCamera(final int id) {
		// The controller stays in camera even when open returns false, so the teardown can still
		// release it.
		camera = new CameraController(this);
		return camera.open(id);
	}

	/** Stops the preview and closes the camera. */
	static void onPreviewSurfaceDestroyed(final OutgoingVideoCallerAcitivity activity) {
		if (activity.camera != null) {
			if (activity.previewing) {
				activity.camera.stopPreview();
			}
			activity.camera.release();
			// Clearing camera makes a repeated call do nothing beyond resetting the two flags.
			activity.camera = null;
		}
		activity.previewing = false;
		activity.previewHolder = null;
	}

	/** Sends one command of the call to the engine on "dialerguiintent". */
	final void sendMessage(final String key, final String value) {
		send(this, key, value);
	}

	static void send(final Context context, final String key, final String value) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
	}

	/** The end button. */
	public void onClick(final View view) {
		sendMessage("from_call", "reject");
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back acts as the end button, so leaving this way also rejects the call.
		onClick(null);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
		super.onDestroy();
	}
}
