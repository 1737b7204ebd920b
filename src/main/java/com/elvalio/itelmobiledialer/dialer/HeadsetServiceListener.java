package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Takes the headset proxy asked for when Bluetooth is switched on: with a headset connected the
 * call's audio goes to it; without one the screen tries again when it comes back to the front.
 */
class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity frame;

	HeadsetServiceListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
		frame.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (proxy.getConnectedDevices().isEmpty()) {
			noHeadset();
		} else {
			frame.sendCallCommand("from_call", "start_bluetooth");
		}
	}

	void noHeadset() {
		frame.bluetoothConnectPending = true;
	}

	public final void onServiceDisconnected(final int profile) {
		frame.bluetoothHeadset = null;
	}
}
