package com.elvalio.itelmobiledialer.media;

/**
 * How the call's media runs: the call mode and the gains the in/out volume bars set (1 leaves
 * the audio as it is, each level above multiplies it).
 */
public final class MediaSettings {

	public static int callMode;

	/** The gain of the received audio before the speaker. */
	public static volatile int inGain = 1;

	/** The gain of the microphone's audio before it is sent. */
	public static volatile int outGain = 1;
}
