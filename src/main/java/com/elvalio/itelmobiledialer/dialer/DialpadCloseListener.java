package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Turns the drawer handle back into an open mark once the in-call dial pad is closed.
 */
final class DialpadCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {

	final CallFrameGUIActivity frame;

	DialpadCloseListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onDrawerClosed() {
		frame.handleImage.setImageResource(R.drawable.dialpad_open);
	}
}
