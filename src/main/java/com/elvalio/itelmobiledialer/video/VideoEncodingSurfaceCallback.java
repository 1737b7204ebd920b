/*
 * Ties the local video surface's lifecycle to camera capture and encoding for the video call
 * screen. On creation it opens and configures a camera controller unless one is already open, then
 * builds an encoder, attaches it and starts the preview; each failure finishes the activity. On
 * destruction it stops the preview, then stops and releases the encoder.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.mobiledialer.soft_card_76728.R;

final class VideoEncodingSurfaceCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;
	
	VideoEncodingSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
		// Keeps the local preview drawn above other surfaces each time its format or size changes.
		VideoCallFrameActivity.localVideoSurface.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.i("encodingCallback", "surfaceCreated");
		// A new controller is built only when none exists or no camera is open, so an already open
		// camera is reused when the surface is recreated.
		if ((activity.cameraController == null) || (!CameraController.isCameraOpen())) {
			activity.cameraController = new CameraController(activity.getApplicationContext());
			// Use camera 1 when it exists, otherwise camera 0 without a switch button
			if (CameraController.hasCamera(1)){
				VideoCallFrameActivity.cameraId = 1;
			}
			else{
				VideoCallFrameActivity.cameraId = 0;
				((ImageView) activity.findViewById(R.id.cameraSwitchButton)).setVisibility(View.GONE);
			}
			if (!activity.cameraController.open(VideoCallFrameActivity.cameraId)) {
				Log.e("Camera", "Failed to open camera");
				activity.finish();
				return;
			}
			
			// Configuration uses the activity's video width and height. Returning early on either
			// failure skips encoder creation entirely.
			if (!activity.cameraController.configure(activity.videoWidth, activity.videoHeight)) {
				Log.e("Camera", "Failed to access camera");
				activity.finish();
				return;
			}
		}
		
		activity.encoder = activity.createEncoder();
				
		if (activity.encoder == null) {
			Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			Toast.makeText(this.activity.getApplicationContext(),
					R.string.could_not_load_encoder, Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			Log.d("VideoCallFrameActivity",
					"encodingCallback surfaceCreated");
			try {
				// The encoder is attached before the preview display is set and started.
				activity.cameraController.setEncoder(activity.encoder);
				activity.cameraController.setPreviewDisplay(holder);
				activity.cameraController.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				activity.finish();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
		try {
			if (activity.cameraController != null) {
				activity.cameraController.stopPreview();
			}
			// The null check covers the case where surfaceCreated returned before the encoder was
			// created.
			if (activity.encoder != null) {
				activity.encoder.stopEncoding();
				activity.encoder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			VideoCallFrameActivity.handleError(activity, "");
		}
	}
}
