/*
 * Runs the answered video call. onCreate sets up the views, gives the preview surface to
 * VideoEncodingSurfaceCallback and listens for call-state broadcasts through VideoCallReceiver. A
 * single onClick serves the end button, the camera switch, the pad toggle and the pad's keys,
 * which send the digit and play its tone. Closing by the end button, by handleError or by an
 * ended-call broadcast goes through the overridden finish, which tells the engine to reject before
 * the screen closes.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.customview.DtmfPadListener;
import com.elvalio.itelmobiledialer.media.RtpSession;
import com.elvalio.itelmobiledialer.media.VideoEncoder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The answered video call: the camera's preview, whose frames the encoder sends to the other end;
 * the camera switch, the DTMF pad and the end button.
 */
public class VideoCallFrameActivity extends Activity {

	/**
	 * Static: one per process, overwritten by each onCreate.
	 */
	static SurfaceView localVideoSurface;
	static int cameraId;
	CameraController cameraController;
	VideoEncoder encoder;
	/**
	 * The capture and encode size, 320 by 240, used for the encoder and again when a camera switch
	 * reconfigures the new camera.
	 */
	final int videoWidth = 320;
	final int videoHeight = 240;
	ImageView dtmfPadIcon;
	View dtmfPadButton;
	private View dtmfPad;
	private final DtmfPadListener dtmfPadListener = new DtmfPadCloseHandler(this);
	private final BroadcastReceiver callReceiver = new VideoCallReceiver(this);
	private DtmfPlayer dtmfPlayer;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call);
		((TextView) findViewById(R.id.video_number)).setText(getIntent().getStringExtra("number"));
		((TextView) findViewById(R.id.video_status)).setText(R.string.connected);
		dtmfPadIcon = (ImageView) findViewById(R.id.dtmf_pad_icon);
		dtmfPadButton = findViewById(R.id.dtmf_pad_button);
		dtmfPad = findViewById(R.id.video_dtmf_pad);
		dtmfPlayer = new DtmfPlayer();
		localVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
		localVideoSurface.getHolder().addCallback(new VideoEncodingSurfaceCallback(this));
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
				new IntentFilter(SIPProvider.CALL_ACTION));
	}

	/** An encoder for the call's media; null when the call has none. */
	final VideoEncoder createEncoder() {
		final RtpSession media = SIPProvider.getInstance().getMedia();
		// Without an active media session there is nothing to encode into, so callers get null
		// rather than an encoder.
		return media == null ? null : new VideoEncoder(media, videoWidth, videoHeight);
	}

	static void handleError(final VideoCallFrameActivity activity, final String message) {
		Log.e("VideoCallFrameActivity", "video failed: " + message);
		activity.finish();
	}

	public void onClick(final View view) {
		if (view.getId() == R.id.video_end_call) {
			finish();
		} else if (view.getId() == R.id.cameraSwitchButton) {
			switchCamera();
		} else if (view.getId() == R.id.dtmf_pad_button) {
			if (dtmfPad.getVisibility() == View.VISIBLE) {
				dtmfPad.setVisibility(View.GONE);
				dtmfPadListener.onDtmfPadClosed();
			} else {
				dtmfPad.setVisibility(View.VISIBLE);
				dtmfPadIcon.setImageResource(R.drawable.dialpad_close);
				dtmfPadButton.setBackgroundResource(0);
			}
		} else {
			// Any other clicked view is taken as a pad key whose label is the digit: "5" plays
			// tone 5, "*" tone 10 and "#" tone 11.
			final String digit = ((Button) view).getText().toString();
			OutgoingVideoCallerAcitivity.send(this, "send_dtmf", digit);
			dtmfPlayer.play("0123456789*#".indexOf(digit));
		}
	}

	/** Moves the preview and the encoder to the other camera. */
	private void switchCamera() {
		// Toggles between ids 0 and 1: 0 becomes 1 and 1 becomes 0.
		cameraId = 1 - cameraId;
		try {
			cameraController.stopPreview();
			// A failed open or configure is turned into an exception so the single catch handles
			// it, and handleError then ends the call.
			if (!cameraController.open(cameraId) || !cameraController.configure(videoWidth, videoHeight)) {
				throw new IllegalStateException("camera " + cameraId);
			}
			// The encoder is reattached before the preview restarts, so frames from the new camera
			// go on to the same encoder.
			cameraController.setEncoder(encoder);
			cameraController.setPreviewDisplay(localVideoSurface.getHolder());
			cameraController.startPreview();
		} catch (final Exception e) {
			handleError(this, e.getMessage());
		}
	}

	/** Closing the screen, by its end button or by itself, ends the call. */
	@Override
	public void finish() {
		OutgoingVideoCallerAcitivity.send(this, "from_call", "reject");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
		// Null when no camera was ever set up for this screen.
		if (cameraController != null) {
			cameraController.release();
		}
		super.onDestroy();
	}
}
