package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaSettings;
import com.elvalio.itelmobiledialer.media.RtpSession;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;

/**
 * The signalling engine: one TCP connection to the switch named in the settings ("host:port"),
 * speaking SIP-style text messages (a start line, headers and a blank line). Network work runs
 * on the "SIP" thread; what the switch answers reaches the screens as local broadcasts.
 */
public class SIPProvider implements Handler.Callback, Runnable {

	public static final String DIALPAD_ACTION = "com.elvalio.dialer.dialpad_intent_filter";
	/** The call's state ("callstate": incoming, ringing, connected, ended) and link quality. */
	public static final String CALL_ACTION = "com.elvalio.dialer.broadcastfromdialer";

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
	private static final int CALL_STATE = 4;

	private Context context;
	private SharedPreferences preferences;
	private Handler worker;
	private Handler main;
	private volatile Socket socket;
	private Writer writer;
	private final SynchronousQueue<Socket> handoff = new SynchronousQueue<Socket>();
	private int sequence;
	private String callId;
	/** The other end of the call, called or calling. */
	private String callee;
	/** The CSeq of an incoming INVITE until it is answered; null for an outgoing call. */
	private String inviteSequence;
	private String remoteMedia;
	private boolean connected;
	private RtpSession media;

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
		FILE_TRANSFER = preferences.getBoolean("filetransfer", false);
		final HandlerThread thread = new HandlerThread("SIP");
		thread.start();
		worker = new Handler(thread.getLooper(), this);
		main = new Handler(Looper.getMainLooper(), this);
	}

	public final void stop() {
		hangup();
		worker.sendEmptyMessage(STOP);
	}

	/**
	 * Drops any connection, connects again and registers with the stored username, password and
	 * operator code.
	 */
	public final void register() {
		profilePictureBaseUrl = preferences.getString("pictureurl", "");
		worker.removeMessages(CONNECT);
		worker.sendEmptyMessage(CONNECT);
	}

	public final void requestRate(final String number) {
		send(request("RATE", number, ""));
	}

	/**
	 * A video call offers its JPEG frames on the call's media ("Video: JPEG"). Each call, this one
	 * or an incoming one, starts at gain level 1 before its media can start.
	 */
	public final synchronized void invite(final String number, final boolean video) {
		hangup();
		MediaSettings.inGain = MediaSettings.outGain = 1;
		callId = UUID.randomUUID().toString();
		callee = number;
		send(request("INVITE", number, "Call-ID: " + callId + "\r\n" + (video ? "Video: JPEG\r\n" : "")
				+ openMedia()));
	}

	/** The RTP session of the call; null when there is no call. */
	public final synchronized RtpSession getMedia() {
		return media;
	}

	/**
	 * Ends the call: a BYE once connected, a CANCEL while an outgoing call rings, a 486 to an
	 * incoming call not yet accepted.
	 */
	public final synchronized void hangup() {
		if (callId != null) {
			if (inviteSequence != null && !connected) {
				send(response("486 Busy Here", inviteSequence, ""));
			} else {
				send(request(connected ? "BYE" : "CANCEL", callee, "Call-ID: " + callId + "\r\n"));
			}
			endCall();
		}
	}

	/** Answers the incoming call and starts its media. */
	public final synchronized void accept() {
		if (inviteSequence != null && !connected) {
			send(response("200 OK", inviteSequence, openMedia()));
			connect(remoteMedia);
		}
	}

	/** Sends one DTMF digit of the call to the other end. */
	public final synchronized void sendDtmf(final String digit) {
		if (callId != null) {
			send(request("INFO", callee, "Call-ID: " + callId + "\r\nSignal: " + digit + "\r\n"));
		}
	}

	private synchronized String request(final String method,
			final String target, final String headers) {
		return method + " sip:" + target + " SIP/2.0\r\nCSeq: " + ++sequence
				+ " " + method + "\r\nFrom: "
				+ preferences.getString("username", "") + "\r\n" + headers
				+ "Content-Length: 0\r\n\r\n";
	}

	private String response(final String status, final String sequence, final String headers) {
		return "SIP/2.0 " + status + "\r\nCSeq: " + sequence + "\r\nCall-ID: " + callId + "\r\n"
				+ headers + "Content-Length: 0\r\n\r\n";
	}

	/** A new RTP endpoint for the call, named in a "Media: host:port" header. */
	private String openMedia() {
		try {
			media = new RtpSession(context);
		} catch (final SocketException e) {
			return "";
		}
		final Socket current = socket;
		return "Media: " + (current != null ? current.getLocalAddress().getHostAddress() : "")
				+ ":" + media.getPort() + "\r\n";
	}

	private void connect(final String address) {
		connected = true;
		if (media != null && address != null) {
			media.start(address);
		}
		broadcastCall("connected");
	}

	private void endCall() {
		if (media != null) {
			media.stop();
			media = null;
		}
		callId = null;
		inviteSequence = null;
		connected = false;
	}

	/**
	 * Sent from the main thread, so a call screen started just before (whose start waits there
	 * too) is registered when it goes out.
	 */
	private void broadcastCall(final String state) {
		main.obtainMessage(CALL_STATE, new Intent(CALL_ACTION).putExtra("callstate", state)
				.putExtra("number", callee)).sendToTarget();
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
			case CALL_STATE:
				LocalBroadcastManager.getInstance(context).sendBroadcast((Intent) message.obj);
				break;
			}
		} catch (final Exception e) {
			lost();
		}
		return true;
	}

	/** The switch is gone: every screen that shows the registration is told so. */
	private void lost() {
		close();
		registered = false;
		broadcast("nonetwork", true);
		announce("registered", false);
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
				readBody(in, headers);
				receive(start, headers);
			}
		} catch (final Exception e) {
		}
		if (own != null && own == socket) {
			lost();
		}
	}

	private void receive(final String start, final Map<String, String> headers) {
		if (start.startsWith("GROUP ")) {
			groupChanged(headers);
			return;
		}
		if (start.startsWith("NOTIFY ")) {
			ContactStore.getInstance(context).setPresence(headers.get("From"), STATES.indexOf(headers.get("X-State")) + 1,
					new String(Base64.decode(headers.get("Body"), Base64.DEFAULT), UTF8));
			return;
		}
		if (start.startsWith("MESSAGE ")) {
			received(headers);
			return;
		}
		if (!start.startsWith("SIP/2.0")) {
			receiveRequest(start.split(" ")[0], headers);
			return;
		}
		final boolean ok = start.startsWith("SIP/2.0 200");
		final String method = headers.get("CSeq").split(" ")[1];
		if (method.equals("REGISTER")) {
			registered = ok;
			balance = headers.get("X-Balance");
			broadcast("registered", ok);
			announce("registered", ok);
		} else if (method.equals("RATE")) {
			rate = ok ? headers.get("X-Rate") : null;
			broadcast("rate", rate);
		} else if (method.equals("MESSAGE")) {
			delivered(start, headers);
		} else if (method.equals("INVITE")) {
			receiveAnswer(start.split(" ")[1], headers);
		}
	}

	/** The other end's answer to this dialer's INVITE. */
	private synchronized void receiveAnswer(final String code, final Map<String, String> headers) {
		if (callId == null || !callId.equals(headers.get("Call-ID")) || connected) {
			return;
		}
		if (code.equals("180")) {
			broadcastCall("ringing");
		} else if (code.equals("200")) {
			send(request("ACK", callee, "Call-ID: " + callId + "\r\n"));
			connect(headers.get("Media"));
		} else if (!code.startsWith("1")) {
			endCall();
			broadcastCall("ended");
		}
	}

	/**
	 * A request from the other end: an INVITE rings (486 while busy), a BYE or CANCEL of the
	 * call ends it; each is answered.
	 */
	private synchronized void receiveRequest(final String method, final Map<String, String> headers) {
		final String id = headers.get("Call-ID");
		if (method.equals("INVITE")) {
			if (callId != null) {
				send("SIP/2.0 486 Busy Here\r\nCSeq: " + headers.get("CSeq") + "\r\nCall-ID: " + id
						+ "\r\nContent-Length: 0\r\n\r\n");
				return;
			}
			callId = id;
			MediaSettings.inGain = MediaSettings.outGain = 1;
			callee = headers.get("From");
			inviteSequence = headers.get("CSeq");
			remoteMedia = headers.get("Media");
			send(response("180 Ringing", inviteSequence, ""));
			broadcastCall("incoming");
		} else if (id != null && id.equals(callId) && !method.equals("ACK")) {
			send(response("200 OK", headers.get("CSeq"), ""));
			if (method.equals("BYE") || method.equals("CANCEL")) {
				endCall();
				broadcastCall("ended");
			}
		}
	}

	// Chat: MESSAGE requests. The body is the Base64 of the text (UTF-8) or of the file's bytes
	// (with X-Filename); every message sent or received is stored.

	public static final String MESSAGE_ACTION = "com.elvalio.itelmobiledialer.messageintent";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Whether file messages are offered (setting "filetransfer"). */
	public boolean FILE_TRANSFER;
	/** Row of each sent message by its CSeq number, until the switch answers. */
	private final Map<Integer, Long> sentMessages = new ConcurrentHashMap<Integer, Long>();

	public final void sendMessage(final String number, final String text) {
		final long row = ContactStore.getInstance(context).addMessage(number, null, text, 0, 0, false);
		send(message(number, row, "text/plain", null, text.getBytes(UTF8)));
	}

	/**
	 * Sends the file's bytes; a file that can't be read is marked undelivered (404).
	 */
	public final void sendFile(final String number, final String path) {
		final ContactStore store = ContactStore.getInstance(context);
		final long row = store.addMessage(number, null, "[file]:" + path, 0, 0, false);
		try {
			final RandomAccessFile in = new RandomAccessFile(path, "r");
			final byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			send(message(number, row, "application/octet-stream", new File(path).getName(), bytes));
		} catch (final IOException e) {
			store.setDeliveryStatus(row, 404);
		}
	}

	private synchronized String message(final String target, final long row, final String type,
			final String fileName, final byte[] payload) {
		final String body = Base64.encodeToString(payload, Base64.NO_WRAP);
		final String text = request("MESSAGE", target, "Content-Type: " + type + "\r\n"
				+ (fileName == null ? "" : "X-Filename: " + fileName + "\r\n"));
		sentMessages.put(sequence, row);
		return text.replace("Length: 0\r\n\r\n", "Length: " + body.length() + "\r\n\r\n") + body;
	}

	/** Reads the body that Content-Length announces into the pseudo-header "Body". */
	private static void readBody(final BufferedReader in, final Map<String, String> headers) throws IOException {
		final String length = headers.get("Content-Length");
		final char[] body = new char[length == null ? 0 : Integer.parseInt(length)];
		for (int read = 0, n; read < body.length; read += n) {
			if ((n = in.read(body, read, body.length - read)) < 0) {
				throw new EOFException();
			}
		}
		headers.put("Body", new String(body));
	}

	/**
	 * A message from another user: a file is saved under the app's "received" folder. It is
	 * unread unless its chat is on screen.
	 */
	private void received(final Map<String, String> headers) {
		final String from = headers.get("From");
		final String group = headers.get("X-Group");
		final byte[] payload = Base64.decode(headers.get("Body"), Base64.DEFAULT);
		final String fileName = headers.get("X-Filename");
		String content = new String(payload, UTF8);
		int status = 200;
		if (fileName != null) {
			final File file = new File(context.getExternalFilesDir("received"), new File(fileName).getName());
			content = "[file]:" + file.getAbsolutePath();
			try {
				final FileOutputStream out = new FileOutputStream(file);
				out.write(payload);
				out.close();
			} catch (final IOException e) {
				status = 404;
			}
		}
		ContactStore.getInstance(context).addMessage(from, group, content, 1, status, !(SendMessageActivity.isResumed
				&& (group == null ? from.equals(SendMessageActivity.phoneNumber) : group.equals(SendMessageActivity.groupId))));
		send("SIP/2.0 200 OK\r\nCSeq: " + headers.get("CSeq") + "\r\nContent-Length: 0\r\n\r\n");
	}

	/** The switch's answer to a sent message becomes its delivery status. */
	private void delivered(final String start, final Map<String, String> headers) {
		final Long row = sentMessages.remove(Integer.valueOf(headers.get("CSeq").split(" ")[0]));
		if (row != null) {
			ContactStore.getInstance(context).setDeliveryStatus(row, Integer.parseInt(start.split(" ")[1]));
		}
	}

	private void announce(final String key, final Serializable value) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(MESSAGE_ACTION).putExtra(key, value));
	}

	// Groups: the switch keeps them, tells members the changes and relays group messages.

	/** 0 creates a group of target's members named value; 1-4 add, remove, rename, leave group target. */
	public final void changeGroup(final int action, final String target, final String value) {
		send(request("GROUP", target, "X-Action: " + action + "\r\nX-Value: " + value + "\r\n"));
	}

	public final void sendGroupMessage(final String groupId, final String text) {
		final long row = ContactStore.getInstance(context).addMessage(
				preferences.getString("username", ""), groupId, text, 0, 0, false);
		send(message(groupId, row, "text/plain", null, text.getBytes(UTF8)));
	}

	/** Keeps a group's new state and notes the change in its chat (type 2), read when that chat shows. */
	private void groupChanged(final Map<String, String> headers) {
		final String me = preferences.getString("username", "");
		final String from = headers.get("From");
		final String group = headers.get("X-Group");
		final int action = Integer.parseInt(headers.get("X-Action"));
		final List<String> members = new ArrayList<String>(Arrays.asList(headers.get("X-Members").split(";")));
		final ContactStore store = ContactStore.getInstance(context);
		store.setGroup(group, headers.get("X-Name"), me.equals(headers.get("X-Admin")), members.remove(me),
				TextUtils.join(";", members));
		store.addMessage(from, group, String.format(context.getResources().getStringArray(R.array.group_events)[action],
				from, headers.get("X-Value").replace(";", ", ")), 2, 200, !me.equals(from)
				&& !(SendMessageActivity.isResumed && group.equals(SendMessageActivity.groupId)));
		announce(action == 0 && me.equals(from) ? "groupcreated" : "group", group);
	}

	/** The profile picture server's base URL (setting "pictureurl"); empty when there is none. */
	public String profilePictureBaseUrl = "";
	/** The presence states of the settings and of PUBLISH/NOTIFY, as ContactStore's 1-4. */
	private static final List<String> STATES = Arrays.asList("available", "busy", "away", "closed");

	/** PUBLISHes the stored state ("presence_status") and, Base64 in the body, the note. */
	public final void publishPresence() {
		final String note = Base64.encodeToString(preferences.getString("presence_note", "").getBytes(UTF8),
				Base64.NO_WRAP);
		send(request("PUBLISH", preferences.getString("username", ""), "X-State: "
				+ preferences.getString("presence_status", "available") + "\r\n").replace("Length: 0", "Length: "
				+ note.length()) + note);
	}
}
