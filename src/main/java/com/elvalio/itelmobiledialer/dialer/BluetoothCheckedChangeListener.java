package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Moves the call's audio to or from the Bluetooth headset as the button is checked.
 */
final class BluetoothCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity frame;

	BluetoothCheckedChangeListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		frame.toggleBluetooth(isChecked);
	}
}
