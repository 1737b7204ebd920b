package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the side index: keeps the touch's height for scrollToSection, hands the touch to the
 * side index's gesture detector and hides the section letter when the finger lifts.
 */
final class SideIndexTouchListener implements View.OnTouchListener {

	private final ContactsFragment frag;

	SideIndexTouchListener(ContactsFragment frag) {
		this.frag = frag;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ContactsFragment.touchOffset = event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			frag.scrollText.setVisibility(View.INVISIBLE);
		}
		return frag.gestureDetector.onTouchEvent(event);
	}
}
