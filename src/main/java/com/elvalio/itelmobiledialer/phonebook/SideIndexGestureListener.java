package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A touch on the side index, or a finger sliding along it, jumps the list to the section under it.
 */
final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ContactsFragment frag;

	SideIndexGestureListener(ContactsFragment frag) {
		this.frag = frag;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		frag.scrollToSection();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent down, MotionEvent event,
			float distanceX, float distanceY) {
		frag.scrollToSection();
		return true;
	}
}
