/*
 * Reacts to the DTMF pad closing by switching the video call screen's pad icon and button
 * background to their closed-state drawables.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DtmfPadListener;
import com.elvalio.mobiledialer.soft_card_76728.R;

final class DtmfPadCloseHandler implements DtmfPadListener {
	final VideoCallFrameActivity activity;
	
	DtmfPadCloseHandler(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDtmfPadClosed() {
		activity.dtmfPadIcon.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		activity.dtmfPadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}
}
