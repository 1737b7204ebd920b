package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * Binds the status, rate and cost views of the screen ViewConfigurator built and shows the status
 * stored so far. Then asks for what registration still lacks: the credentials first (dialog 13),
 * then the operator code (dialog 3).
 */
final class StartupTask implements Runnable {

	final ITelMobileDialerGUI gui;

	StartupTask(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void run() {
		gui.statusView = (DynamicTextView) gui.findViewById(R.id.status);
		gui.rateView = (TextView) gui.findViewById(R.id.rate);
		gui.costView = (TextView) gui.findViewById(R.id.cost);
		gui.statusView.setText(ITelMobileDialerGUI.registrationState);

		if (gui.preferences.getString("username", "").length() == 0
				|| gui.preferences.getString("password", "").length() == 0) {
			gui.showDialog(13);
		} else if (gui.preferences.getString("operatorcode", "").length() == 0) {
			gui.showDialog(3);
		}
	}
}
