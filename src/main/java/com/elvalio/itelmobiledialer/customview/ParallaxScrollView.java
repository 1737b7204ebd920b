package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose image moves at half the scrolling speed, so it seems to lie behind the page.
 */
public class ParallaxScrollView extends ScrollView {

	private ImageView parallaxImage;

	public ParallaxScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImage(final ImageView image) {
		parallaxImage = image;
	}

	@Override
	protected void onScrollChanged(final int left, final int top, final int oldLeft,
			final int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (parallaxImage != null) {
			parallaxImage.setTranslationY(top / 2f);
		}
	}
}
