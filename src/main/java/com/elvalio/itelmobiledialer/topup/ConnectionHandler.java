/*
 * Holds one socket to the top-up service. send queues lines onto a writer HandlerThread, while a
 * separate reader thread splits each incoming line on tabs and dispatches on its first field.
 * Answers are stored in the shared TopUpManager, announced by local broadcast, or handed to the
 * open confirm or log screen. The volatile open flag tells the reader whether the stream ended
 * because of a local close.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.ContactStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connection to the top-up service: writes requests on its own thread and reads the
 * service's answers on another, keeps them in TopUpManager and tells the screens.
 */
final class ConnectionHandler implements Runnable, Handler.Callback {

	/**
	 * Prefix of every broadcast action; receivers register the same prefix joined with a suffix,
	 * e.g. ACTION + "TOP_UP_AMOUNT".
	 */
	static final String ACTION = "com.elvalio.itelmobiledialer.topup.";

	final Context context;
	private final TopUpManager manager;
	private final Socket socket;
	private final OutputStream out;
	private final Handler writer;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Cleared only by close; the reader checks it to tell a local close from the service ending
	 * the connection.
	 */
	private volatile boolean open = true;

	ConnectionHandler(final TopUpManager manager, final Context context, final Socket socket)
			throws IOException {
		this.manager = manager;
		this.context = context;
		this.socket = socket;
		out = socket.getOutputStream();
		// Writes go through a looper thread, so send can be called from the UI thread without
		// blocking on the socket.
		final HandlerThread thread = new HandlerThread("TopUp writer");
		thread.start();
		writer = new Handler(thread.getLooper(), this);
		// The reader starts last, after every field it uses is set.
		new Thread(this, "TopUp reader").start();
	}

	boolean isOpen() {
		return open;
	}

	void send(final String line) {
		// Each request is one newline-terminated line; queued lines are written one at a time, in
		// order, by handleMessage.
		writer.obtainMessage(0, line + "\n").sendToTarget();
	}

	/**
	 * Closes on purpose: the reader then ends without telling anyone.
	 */
	void close() {
		open = false;
		// Quitting the looper drops requests still queued; closing the socket ends the reader's
		// blocked readLine.
		writer.getLooper().quit();
		try {
			socket.close();
		} catch (final IOException e) {
		}
	}

	public final boolean handleMessage(final Message message) {
		try {
			out.write(((String) message.obj).getBytes("UTF-8"));
			out.flush();
		} catch (final IOException e) {
			// the reader sees the connection end
		}
		return true;
	}

	/**
	 * Reads answers until the connection ends; a service that closes it is reported.
	 */
	public final void run() {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				// The -1 limit keeps trailing empty fields, e.g. "AMOUNT\t0\t5\t" gives four
				// fields, the last empty.
				receive(line.split("\t", -1));
			}
		} catch (final IOException e) {
		}
		// Reached on end of stream and on an I/O error alike; open is still true here only when
		// this side did not close.
		if (open) {
			close();
			TopUpManager.progressDialog.dismiss();
			// Posted to the main looper because this runs on the reader thread.
			main.post(new ConnectionClosedToast(this));
		}
	}

	private void broadcast(final String action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION + action));
	}

	private void receive(final String[] fields) {
		final String kind = fields[0];
		if (kind.equals("LOGIN_FAILED")) {
			close();
			broadcast("LOGIN_FAILED");
		} else if (kind.equals("COUNTRIES")) {
			// fields[1] is the session token; each later field is one id=name pair.
			final ItemList list = new ItemList(fields[1]);
			for (int i = 2; i < fields.length; i++) {
				final String[] country = fields[i].split("=");
				list.items.add(new CountryItem(country[0], country[1]));
			}
			manager.countryList = list;
			broadcast("TOP_UP_COUNTRY_LIST");
		} else if (kind.equals("OPERATORS")) {
			final ItemList list = new ItemList(fields[1]);
			for (int i = 2; i < fields.length; i++) {
				final String[] operator = fields[i].split("=");
				// Each operator field is id=name=services, the services comma-separated, e.g.
				// "7=Net=5,10" gives two amounts.
				list.items.add(new OperatorItem(operator[0], operator[1], operator[2].split(",")));
			}
			manager.operatorList = list;
			broadcast("TOP_UP_OPERATOR_LIST");
		} else if (kind.equals("AMOUNT")) {
			manager.amountInfo = new AmountInfo(fields[1], fields[2], fields[3]);
			broadcast("TOP_UP_AMOUNT");
		} else if (kind.equals("TOPUP")) {
			// Fields are status, service id, two values stored in the local log as they are, then
			// the message.
			final TopUpResult result = new TopUpResult(Integer.parseInt(fields[1]), fields[2],
					fields[5]);
			manager.topUpResult = result;
			ContactStore.getInstance(context).addTopUp(fields[3], fields[4], result.status,
					System.currentTimeMillis(), result.id);
			TopUpManager.progressDialog.dismiss();
			// Read once into a local because the screen's onDestroy can clear the volatile field
			// at any time.
			final ConfirmTopUpActivity screen = manager.confirmScreen;
			if (screen != null) {
				screen.showResult(result);
			}
		} else if (kind.equals("LOG")) {
			for (int i = 1; i < fields.length; i++) {
				// Each LOG field is serviceId=status, and that status is written to the matching
				// log row.
				final String[] entry = fields[i].split("=");
				ContactStore.getInstance(context).setTopUpStatus(entry[0],
						Integer.parseInt(entry[1]));
			}
			TopUpManager.progressDialog.dismiss();
			final TopUpLogReportActivity screen = manager.logScreen;
			if (screen != null) {
				// The log screen is itself the Runnable that rereads the log, so it is posted to
				// its own UI handler.
				screen.handler.post(screen);
			}
		}
	}
}
