/*
 * When run, shows a short connection-closed toast in the context held by the given
 * ConnectionHandler, so it can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.soft_card_76728.R;

final class ConnectionClosedToast implements Runnable {
	final ConnectionHandler handler;

	ConnectionClosedToast(ConnectionHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		Toast.makeText(handler.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();

	}
}
