package com.elvalio.itelmobiledialer.dialer;

/**
 * Takes the headset proxy asked for again when the screen comes back: with a headset connected
 * the call's audio goes to it, without one the Bluetooth button goes off.
 */
final class ResumedHeadsetServiceListener extends HeadsetServiceListener {

	ResumedHeadsetServiceListener(final CallFrameGUIActivity frame) {
		super(frame);
	}

	final void noHeadset() {
		frame.bluetoothButton.setChecked(false);
	}
}
