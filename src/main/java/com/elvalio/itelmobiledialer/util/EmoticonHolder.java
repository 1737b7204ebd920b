/*
 * Keeps an ordered list of emoticon codes with their drawables, filled once when the class loads,
 * and builds a spannable copy of a message in which every occurrence of each code is drawn as its
 * picture.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticons the pad offers, and their codes shown as pictures in a text.
 */
public final class EmoticonHolder {

	/**
	 * Public and mutable: applyEmoticons walks it in this order on every call, so entries added
	 * later take effect too.
	 */
	public static final List<Emoticon> emoticons = new ArrayList<Emoticon>();

	static {
		emoticons.add(new Emoticon(":)", R.drawable.emo_smile));
		emoticons.add(new Emoticon(":(", R.drawable.emo_sad));
		emoticons.add(new Emoticon(";)", R.drawable.emo_wink));
		emoticons.add(new Emoticon(":D", R.drawable.emo_laugh));
		emoticons.add(new Emoticon(":P", R.drawable.emo_tongue));
		emoticons.add(new Emoticon(":O", R.drawable.emo_surprise));
		emoticons.add(new Emoticon("<3", R.drawable.emo_heart));
		emoticons.add(new Emoticon(":'(", R.drawable.emo_cry));
	}

	/**
	 * The text with each emoticon code replaced by its picture, at the text's line height.
	 */
	public static CharSequence applyEmoticons(final Context context, final String text) {
		final SpannableString result = new SpannableString(text);
		// 20 density-independent pixels, so at density 2 each picture is 40 by 40 pixels.
		final int size = (int) (context.getResources().getDisplayMetrics().density * 20);
		for (final Emoticon emoticon : emoticons) {
			// Each search restarts one character after the last match, so ":):)" gets spans at 0
			// and 2.
			for (int at = text.indexOf(emoticon.code); at >= 0; at = text.indexOf(emoticon.code, at + 1)) {
				final Drawable picture = context.getResources().getDrawable(emoticon.icon);
				picture.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(picture), at, at + emoticon.code.length(), 0);
			}
		}
		return result;
	}
}
