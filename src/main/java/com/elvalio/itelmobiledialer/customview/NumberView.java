package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The dial pad's number field. It takes no keys itself, so the dial pad handles every key, and each
 * change asks the switch for the rate of the number.
 */
public class NumberView extends EditText {

	public NumberView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setKeyListener(null);
	}

	public void clearLast() {
		final int length = getText().length();
		if (length > 0) {
			getText().delete(length - 1, length);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		SIPProvider.getInstance().requestRate(text.toString());
	}
}
