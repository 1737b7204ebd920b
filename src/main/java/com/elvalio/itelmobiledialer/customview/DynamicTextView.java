package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text line of the dial pad.
 */
public class DynamicTextView extends TextView {

	public DynamicTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
