package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Small helpers of the chat screen.
 */
public final class ImageFileUtils {

	/** The parts joined with the separator: {"111", "222"} and ";" give "111;222". */
	public static String join(final String separator, final String[] parts) {
		return TextUtils.join(separator, parts);
	}

	/** The side of a picture in the chat: a third of the screen's width. */
	public static int getDimension(final Context context) {
		return context.getResources().getDisplayMetrics().widthPixels / 3;
	}
}
