package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Mutes or unmutes the microphone as the mute button is checked.
 */
final class MuteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity frame;

	MuteCheckedChangeListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		frame.setMute(isChecked);
	}
}
