package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Puts the chosen number of the picked contact into the field, digits only.
 */
final class NumberChoiceListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;

	NumberChoiceListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		gui.setNumber(((String) gui.contactNumbers.get(which)).replaceAll("\\D", ""));
	}
}
