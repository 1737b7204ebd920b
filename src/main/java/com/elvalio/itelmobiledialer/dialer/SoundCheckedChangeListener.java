package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns the call's sound off or on as the sound button is checked.
 */
final class SoundCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity frame;

	SoundCheckedChangeListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		frame.setSoundOff(isChecked);
	}
}
