package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays key tones. Tones 0-9 are the digits, 10 is * and 11 is #, the numbers ToneGenerator
 * gives its DTMF tones.
 */
public class DtmfPlayer {

	private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void play(final int tone) {
		generator.startTone(tone, 150);
	}
}
