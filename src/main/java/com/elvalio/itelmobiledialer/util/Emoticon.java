package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: the code typed into a message and the picture shown for it.
 */
public final class Emoticon {

	public final String code;
	public final int icon;

	Emoticon(final String code, final int icon) {
		this.code = code;
		this.icon = icon;
	}
}
