/*
 * Shows picture thumbnails without decoding on the main thread. loadImage serves a cached bitmap
 * at once; otherwise it shows the loading image and posts a decode job to the worker thread, which
 * caches a downsampled bitmap and posts it back. Call addImageCache and start before loadImage.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Decodes thumbnails of picture files on its own thread into a memory cache and shows them in
 * their ImageView (the loading image until then, and while paused).
 */
public final class ImageLoader implements Handler.Callback {

	private static final int DECODE = 1;
	private static final int SHOW = 2;

	private final int size;
	/**
	 * Both handlers call back into handleMessage. DECODE runs on the worker thread and SHOW on the
	 * main thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper(), this);
	private Bitmap loadingImage;
	private LruCache<String, Bitmap> cache;
	private HandlerThread thread;
	private Handler worker;
	private volatile boolean paused;
	private volatile boolean finishing;

	public ImageLoader(final Context context, final int size) {
		this.size = Math.max(1, size);
	}

	public void setLoadingImage(final Bitmap bitmap) {
		loadingImage = bitmap;
	}

	public void addImageCache(final FragmentManager fragmentManager, final ImageLoaderConfig config) {
		// LruCache counts entries here, and each entry is taken as size x size pixels at 4 bytes.
		// For example, 4096 KB with size 128 gives 4194304 / 65536 = 64 thumbnails.
		cache = new LruCache<String, Bitmap>(Math.max(1, config.memoryCacheSize * 1024 / (size * size * 4)));
	}

	public void start() {
		thread = new HandlerThread("thumbs");
		thread.start();
		worker = new Handler(thread.getLooper(), this);
	}

	public void close() {
		thread.quit();
	}

	public void setFinishing(final boolean finishing) {
		this.finishing = finishing;
	}

	public void setPaused(final boolean paused) {
		this.paused = paused;
	}

	/** Empties the memory cache. */
	public void flush() {
		cache.evictAll();
	}

	public void loadImage(final String path, final ImageView view) {
		final Bitmap cached = cache.get(path);
		// The tag is set before any early return, so a late SHOW can tell whether this view,
		// possibly reused, still wants this path.
		view.setTag(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageBitmap(loadingImage);
		if (!paused && !finishing) {
			worker.obtainMessage(DECODE, new Object[] { view, path }).sendToTarget();
		}
	}

	public boolean handleMessage(final Message message) {
		final Object[] job = (Object[]) message.obj;
		final ImageView view = (ImageView) job[0];
		final String path = (String) job[1];
		if (message.what == DECODE) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Samples down by the width ratio from the bounds pass: a picture 1024 wide with size
			// 128 gives 8. A narrower or unreadable one gives 1.
			options.inSampleSize = Math.max(1, options.outWidth / size);
			options.inJustDecodeBounds = false;
			final Bitmap bitmap = finishing ? null : BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				cache.put(path, bitmap);
				main.obtainMessage(SHOW, new Object[] { view, path, bitmap }).sendToTarget();
			}
		} else if (path.equals(view.getTag())) {
			view.setImageBitmap((Bitmap) job[2]);
		}
		return true;
	}
}
