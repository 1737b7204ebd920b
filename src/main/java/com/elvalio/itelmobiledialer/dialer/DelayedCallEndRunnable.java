package com.elvalio.itelmobiledialer.dialer;

/**
 * Closes the call screen once the call has ended.
 */
final class DelayedCallEndRunnable implements Runnable {

	final CallFrameGUIActivity frame;

	DelayedCallEndRunnable(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void run() {
		frame.finish();
	}
}
