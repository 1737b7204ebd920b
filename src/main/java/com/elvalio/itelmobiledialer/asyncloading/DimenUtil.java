/*
 * Converts a dp size to pixels for the context's display, truncating the result: at density 1.5,
 * 1dp gives 1.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.util.TypedValue;

/**
 * Density-independent sizes in pixels.
 */
public final class DimenUtil {

	public static int dpToPx(final float dp, final Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
