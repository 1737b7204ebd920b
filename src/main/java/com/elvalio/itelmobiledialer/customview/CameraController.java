package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The device camera a video screen shows and encodes: one camera is open at a time; its preview
 * frames (NV21) go to the encoder set on it.
 */
public final class CameraController {

	private static Camera camera;

	public CameraController(final Context context) {
	}

	public static boolean isCameraOpen() {
		return camera != null;
	}

	public static boolean hasCamera(final int cameraId) {
		return cameraId < Camera.getNumberOfCameras();
	}

	/** Closes any open camera and opens this one; false when the device has no such camera. */
	public boolean open(final int cameraId) {
		release();
		if (!hasCamera(cameraId)) {
			return false;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (final RuntimeException e) {
			return false;
		}
		return true;
	}

	/** Sets the preview size and the NV21 format; false when the camera refuses them. */
	public boolean configure(final int width, final int height) {
		try {
			final Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
		} catch (final RuntimeException e) {
			return false;
		}
		return true;
	}

	public void setEncoder(final Camera.PreviewCallback encoder) {
		camera.setPreviewCallback(encoder);
	}

	public void setPreviewDisplay(final SurfaceHolder holder) throws IOException {
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopPreview() {
		camera.setPreviewCallback(null);
		camera.stopPreview();
	}

	public void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
