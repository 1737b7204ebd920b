/*
 * Passes the code typed into dialog 3 to the static setOperatorCode helper.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Hands the entered operator code to the root activity (dialog 3).
 */
final class OperatorCodeListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;
	final EditText editText;

	OperatorCodeListener(final ITelMobileDialerGUI gui, final EditText editText) {
		this.gui = gui;
		this.editText = editText;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// The text is neither trimmed nor checked. An empty entry is saved as empty, and
		// StartupTask then asks with dialog 3 again the next time it runs.
		ITelMobileDialerGUI.setOperatorCode(gui, editText.getText().toString());
	}
}
