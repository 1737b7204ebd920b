package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.media.MediaSettings;

/**
 * Sets the in gain of the call's media to the bar's level (progress + 1) and marks that level's
 * in_control_N label.
 */
final class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final CallFrameGUIActivity frame;

	InControlSeekBarListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
		frame.clearControlLabel(bar);
		frame.highlightControlLabel(bar, progress + 1);
		MediaSettings.inGain = progress + 1;
	}

	public final void onStartTrackingTouch(final SeekBar bar) {
	}

	public final void onStopTrackingTouch(final SeekBar bar) {
	}
}
