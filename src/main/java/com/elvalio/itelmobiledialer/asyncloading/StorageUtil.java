package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

/**
 * What the device's storage API offers.
 */
public final class StorageUtil {

	/** Environment.getExternalStoragePublicDirectory exists from API 8. */
	public static boolean isPublicDirectorySupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
