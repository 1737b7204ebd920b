package com.elvalio.itelmobiledialer.media;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video encoder: compresses the camera's preview frames (NV21) to JPEG on its own thread and
 * sends them to the other end on the call's RTP session. A frame that comes while the last one is
 * still being sent is dropped.
 */
public final class VideoEncoder implements Camera.PreviewCallback, Runnable {

	private final RtpSession media;
	private final int width;
	private final int height;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private byte[] frame;
	private boolean encoding = true;

	public VideoEncoder(final RtpSession media, final int width, final int height) {
		this.media = media;
		this.width = width;
		this.height = height;
	}

	public synchronized void onPreviewFrame(final byte[] data, final Camera camera) {
		if (encoding && frame == null && data != null) {
			frame = data.clone();
			worker.execute(this);
		}
	}

	public void run() {
		final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (new YuvImage(frame, ImageFormat.NV21, width, height, null).compressToJpeg(
				new Rect(0, 0, width, height), 60, jpeg)) {
			media.sendVideo(jpeg.toByteArray());
		}
		synchronized (this) {
			frame = null;
		}
	}

	public synchronized void stopEncoding() {
		encoding = false;
	}

	public void release() {
		worker.shutdown();
	}
}
