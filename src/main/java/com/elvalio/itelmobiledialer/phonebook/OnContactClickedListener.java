package com.elvalio.itelmobiledialer.phonebook;

/**
 * The fragment that holds the contact list is told which row was clicked.
 */
interface OnContactClickedListener {
	void onContactClicked(int position);
}
