package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Paths of chosen files.
 */
public final class FileUtils {

	/**
	 * The file path of a file: or content: Uri (its DATA column), or null when it has none.
	 */
	public static String getPath(final Context context, final Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		final Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		final String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	/** Whether the path names a file on the device (not a web address). */
	public static boolean isLocal(final String path) {
		return path != null && !path.startsWith("http://") && !path.startsWith("https://");
	}
}
