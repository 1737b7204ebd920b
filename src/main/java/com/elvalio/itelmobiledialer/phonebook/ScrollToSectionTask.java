package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the letter of the section the list jumped to.
 */
final class ScrollToSectionTask implements Runnable {

	private final ContactsFragment frag;
	private final String sectionName;

	ScrollToSectionTask(ContactsFragment frag, String sectionName) {
		this.frag = frag;
		this.sectionName = sectionName;
	}

	@Override
	public void run() {
		frag.scrollText.setText(sectionName);
	}
}
