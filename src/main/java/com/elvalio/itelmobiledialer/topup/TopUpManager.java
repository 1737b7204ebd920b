package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The one link to the top-up service named in the settings ("topup", "host:port") and what it
 * last answered; the screens share it and the wait dialog.
 */
final class TopUpManager {

	/** The wait dialog the tasks replace and every answer dismisses; never null. */
	static ProgressDialog progressDialog;
	static String userName;
	static String password;

	private static TopUpManager instance;

	ItemList countryList;
	ItemList operatorList;
	AmountInfo amountInfo;
	TopUpResult topUpResult;

	/** The open screens that show the top-up result and the log; null when closed. */
	volatile ConfirmTopUpActivity confirmScreen;
	volatile TopUpLogReportActivity logScreen;

	private final Context context;
	private volatile ConnectionHandler connection;

	private TopUpManager(final Context context) {
		this.context = context;
	}

	static synchronized TopUpManager getInstance(final Context context) {
		if (instance == null) {
			instance = new TopUpManager(context.getApplicationContext());
			progressDialog = new ProgressDialog(instance.context);
		}
		return instance;
	}

	/**
	 * Drops any connection, connects again and logs in with userName and password. A service that
	 * can't be reached leaves it unconnected.
	 */
	void connect() {
		disconnect();
		try {
			final String[] address = context.getSharedPreferences("MobileDialer",
					Context.MODE_PRIVATE).getString("topup", "").split(":");
			final Socket socket = new Socket();
			socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
			connection = new ConnectionHandler(this, context, socket);
			TopUpRequestSender.login(connection, userName, password);
		} catch (final Exception e) {
			connection = null;
		}
	}

	void disconnect() {
		final ConnectionHandler old = connection;
		connection = null;
		if (old != null) {
			old.close();
		}
	}

	boolean isConnected() {
		final ConnectionHandler current = connection;
		return current != null && current.isOpen();
	}

	ConnectionHandler getConnection() {
		return connection;
	}
}
