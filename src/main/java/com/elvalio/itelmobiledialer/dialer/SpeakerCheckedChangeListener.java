package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns the loudspeaker on or off as the speaker button is checked.
 */
final class SpeakerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity frame;

	SpeakerCheckedChangeListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		frame.setSpeaker(isChecked);
	}
}
