package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Turns the drawer handle into a close mark once the in-call dial pad is open.
 */
final class DialpadOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {

	final CallFrameGUIActivity frame;

	DialpadOpenListener(final CallFrameGUIActivity frame) {
		this.frame = frame;
	}

	public final void onDrawerOpened() {
		frame.handleImage.setImageResource(R.drawable.dialpad_close);
	}
}
