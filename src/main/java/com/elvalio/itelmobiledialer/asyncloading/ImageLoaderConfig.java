package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * Settings of an ImageLoader's cache: its memory size in kilobytes.
 */
public final class ImageLoaderConfig {

	public int memoryCacheSize = 4096;

	public ImageLoaderConfig(final Context context, final String cacheDirName) {
	}
}
