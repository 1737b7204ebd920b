package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.SynchronousQueue;

/**
 * The signalling engine: one TCP connection to the switch named in the settings ("host:port"),
 * speaking SIP-style text messages (a start line, headers and a blank line). Network work runs
 * on the "SIP" thread; what the switch answers reaches the screens as local broadcasts.
 */
public class SIPProvider implements Handler.Callback, Runnable {

	public static final String DIALPAD_ACTION = "com.elvalio.dialer.dialpad_intent_filter";

	public static boolean registered;
	public static String balance;
	/** The rate the switch gave for the last number asked about; null when it knows none. */
	public static String rate;

	public boolean VIDEO;
	/** Whether calls go over VoIP; off hides the invite tab's registration indicator. */
	public boolean VOIP;

	private static SIPProvider instance;

	private static final int CONNECT = 1;
	private static final int SEND = 2;
	private static final int STOP = 3;

	private Context context;
	private SharedPreferences preferences;
	private Handler worker;
	private volatile Socket socket;
	private Writer writer;
	private final SynchronousQueue<Socket> handoff = new SynchronousQueue<Socket>();
	private int sequence;
	private String callId;
	private String callee;

	public static synchronized SIPProvider getInstance() {
		if (instance == null) {
			instance = new SIPProvider();
		}
		return instance;
	}

	/**
	 * The feature flags as the settings hold them now.
	 */
	public static SIPProvider getPreference() {
		final SIPProvider provider = getInstance();
		provider.VIDEO = provider.preferences.getBoolean("video", false);
		provider.VOIP = provider.preferences.getBoolean("voip", true);
		return provider;
	}

	/**
	 * Starts the engine unregistered, with its own network thread.
	 */
	public final void start(final Context context) {
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences("MobileDialer",
				Context.MODE_PRIVATE);
		registered = false;
		balance = null;
		rate = null;
		final HandlerThread thread = new HandlerThread("SIP");
		thread.start();
		worker = new Handler(thread.getLooper(), this);
	}

	public final void stop() {
		worker.sendEmptyMessage(STOP);
	}

	/**
	 * Drops any connection, connects again and registers with the stored username, password and
	 * operator code.
	 */
	public final void register() {
		worker.removeMessages(CONNECT);
		worker.sendEmptyMessage(CONNECT);
	}

	public final void requestRate(final String number) {
		send(request("RATE", number, ""));
	}

	public final void invite(final String number) {
		callId = UUID.randomUUID().toString();
		callee = number;
		send(request("INVITE", number, "Call-ID: " + callId + "\r\n"));
	}

	public final void hangup() {
		if (callId != null) {
			send(request("BYE", callee, "Call-ID: " + callId + "\r\n"));
			callId = null;
		}
	}

	private synchronized String request(final String method,
			final String target, final String headers) {
		return method + " sip:" + target + " SIP/2.0\r\nCSeq: " + ++sequence
				+ " " + method + "\r\nFrom: "
				+ preferences.getString("username", "") + "\r\n" + headers
				+ "Content-Length: 0\r\n\r\n";
	}

	private void send(final String message) {
		worker.obtainMessage(SEND, message).sendToTarget();
	}

	private void broadcast(final String key, final Serializable value) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(DIALPAD_ACTION).putExtra(key, value));
	}

	private void close() {
		final Socket old = socket;
		socket = null;
		writer = null;
		if (old != null) {
			try {
				old.close();
			} catch (final IOException e) {
			}
		}
	}

	/**
	 * Runs on the "SIP" thread. A switch that can't be reached or written to leaves the engine
	 * unregistered and asks the dial pad for the no-network dialog.
	 */
	public final boolean handleMessage(final Message message) {
		try {
			switch (message.what) {
			case CONNECT:
				close();
				final String[] address = preferences.getString("switch", "")
						.split(":");
				final Socket connection = new Socket();
				connection.connect(new InetSocketAddress(address[0],
						Integer.parseInt(address[1])), 5000);
				socket = connection;
				writer = new OutputStreamWriter(connection.getOutputStream(),
						"UTF-8");
				new Thread(this, "SIP reader").start();
				handoff.put(connection);
				writer.write(request("REGISTER",
						preferences.getString("operatorcode", ""),
						"Authorization: " + preferences.getString("password", "")
								+ "\r\n"));
				writer.flush();
				break;
			case SEND:
				if (writer != null) {
					writer.write((String) message.obj);
					writer.flush();
				}
				break;
			case STOP:
				close();
				Looper.myLooper().quit();
				break;
			}
		} catch (final Exception e) {
			close();
			registered = false;
			broadcast("nonetwork", true);
		}
		return true;
	}

	/**
	 * Reads what the switch sends on one connection until it closes. Losing the current
	 * connection counts as losing the network; a connection that was replaced ends quietly.
	 */
	public final void run() {
		Socket own = null;
		try {
			own = handoff.take();
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					own.getInputStream(), "UTF-8"));
			String start;
			while ((start = in.readLine()) != null) {
				final Map<String, String> headers = new HashMap<String, String>();
				String line;
				while ((line = in.readLine()) != null && line.length() > 0) {
					final int colon = line.indexOf(':');
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
				receive(start, headers);
			}
		} catch (final Exception e) {
		}
		if (own != null && own == socket) {
			close();
			registered = false;
			broadcast("nonetwork", true);
		}
	}

	private void receive(final String start, final Map<String, String> headers) {
		final boolean ok = start.startsWith("SIP/2.0 200");
		final String method = headers.get("CSeq").split(" ")[1];
		if (method.equals("REGISTER")) {
			registered = ok;
			balance = headers.get("X-Balance");
			broadcast("registered", ok);
		} else if (method.equals("RATE")) {
			rate = ok ? headers.get("X-Rate") : null;
			broadcast("rate", rate);
		}
	}
}
