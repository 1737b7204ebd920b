package com.elvalio.itelmobiledialer.customview;

import android.support.v4.app.LoaderManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Builds the dial pad's screen. Its keys call the activity's onClick; a long press on delete
 * clears the number; the contacts button picks a contact's number.
 */
public final class ViewConfigurator {

	public static void configure(final ITelMobileDialerGUI gui, final LoaderManager loaderManager) {
		gui.setContentView(R.layout.dialpad);
		gui.numberView = (NumberView) gui.findViewById(R.id.number);
		gui.findViewById(R.id.delete).setOnLongClickListener(gui);
		gui.findViewById(R.id.pick_contact).setOnClickListener(new PickContactListener(gui));
	}
}
