package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Takes the headset proxy asked for again when the screen comes back: with a headset connected
 * the call's audio goes to it, without one the Bluetooth button goes off.
 */
final class ResumedHeadsetServiceListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity frame;

	ResumedHeadsetServiceListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
		frame.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (proxy.getConnectedDevices().isEmpty()) {
			frame.bluetoothButton.setChecked(false);
		} else {
			frame.sendCallCommand("from_call", "start_bluetooth");
		}
	}

	public final void onServiceDisconnected(final int profile) {
		frame.bluetoothHeadset = null;
	}
}
