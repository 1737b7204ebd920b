/*
 * Runs the outgoing video caller's camera preview from the preview surface's lifecycle. On
 * creation it stores the holder, picks a camera and opens it; if opening fails it shows a toast,
 * sends a reject message and finishes the activity. Teardown is handed to the activity's static
 * handler.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class OutgoingVideoSurfaceCallback implements SurfaceHolder.Callback {
	final OutgoingVideoCallerAcitivity activity;
	
	OutgoingVideoSurfaceCallback(OutgoingVideoCallerAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");
		activity.previewHolder = holder;
		// Use camera 1 when it exists, otherwise camera 0
		if (OutgoingVideoCallerAcitivity.hasCamera(1)) {
			OutgoingVideoCallerAcitivity.cameraId = 1;
		} else {
			OutgoingVideoCallerAcitivity.cameraId = 0;
		}
		if (!activity.openCamera(OutgoingVideoCallerAcitivity.cameraId)) {
			Log.e("cameraLog", "Could not open Camera!!");
			Toast.makeText(activity, R.string.failed_camera_open,
					Toast.LENGTH_SHORT).show();
			activity.sendMessage("from_call", "reject");
			activity.finish();
		} else {
			try {
				// The display must be set before startPreview. The previewing flag is set only
				// after both calls succeed, so an exception leaves it unchanged and the activity
				// stays open.
				activity.camera.setPreviewDisplay(holder);
				activity.camera.startPreview();
				activity.previewing = true;
			} catch (Exception e) {
				Log.e("cameraLog",
						"error while setting null in setPreviewDisplay of camera");
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		OutgoingVideoCallerAcitivity.onPreviewSurfaceDestroyed(activity);
	}
}
