/*
 * Stand-in for the provider's switch (its registration, routing and billing server, which is not
 * rebuilt here). It serves the dialer's SIP-style text protocol on 127.0.0.1: it knows its
 * accounts (user, password, balance) and one operator code, answers REGISTER with the balance or a
 * refusal, answers RATE from its prefix table and relays a call (INVITE, the answers, ACK, BYE,
 * CANCEL, INFO) between two registered users; a call to a number that is not registered it answers
 * itself (ringing, then answer) and sends the call's RTP back to where it came from. It relays
 * MESSAGE (headers and body as they came) to a registered user and answers 404 for an unknown one.
 * It keeps chat groups (GROUP creates and changes one) and relays a MESSAGE to a group.
 * It fans a user's PUBLISH (presence) out as NOTIFY to the other registered users.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SwitchServer extends LocalServer {

	private final String operatorCode;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> rates = new ConcurrentHashMap<>();
	/** "user>number" for every call the switch has routed. */
	public final List<String> calls = new CopyOnWriteArrayList<>();
	/** "user METHOD number [digit]" for each BYE, CANCEL and INFO of a call the switch answered. */
	public final List<String> signals = new CopyOnWriteArrayList<>();
	/** The share of the echoed RTP packets (by sequence number, per cent) the switch drops. */
	public volatile int lossPercent;
	private final Map<String, Writer> users = new ConcurrentHashMap<>();
	/** Call-ID -> the writers of both ends of a relayed call. */
	private final Map<String, Writer[]> relayed = new ConcurrentHashMap<>();
	/** Call-ID -> the RTP echo of a call the switch answered. */
	private final Map<String, DatagramSocket> answered = new ConcurrentHashMap<>();

	public SwitchServer(String operatorCode) throws IOException {
		this.operatorCode = operatorCode;
		start("switch");
	}

	public void addAccount(String user, String password, String balance) {
		accounts.put(user, new String[] { password, balance });
	}

	public void addRate(String prefix, String rate) {
		rates.put(prefix, rate);
	}

	@Override
	public void close() throws IOException {
		super.close();
		for (DatagramSocket echo : answered.values()) {
			echo.close();
		}
	}

	@Override
	void serve(Socket socket) {
		String user = null;
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String start;
			while ((start = in.readLine()) != null) {
				Map<String, String> headers = new HashMap<>();
				StringBuilder message = new StringBuilder(start).append("\r\n");
				for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
					int colon = line.indexOf(':');
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
					message.append(line).append("\r\n");
				}
				message.append("\r\n");
				String body = readBody(in, headers);
				Writer[] ends = relayed.get(String.valueOf(headers.get("Call-ID")));
				if (ends != null) {
					write(ends[ends[0] == out ? 1 : 0], message.toString());
					continue;
				}
				if (start.startsWith("SIP/2.0")) {
					continue; // an endpoint's answer to a relayed request
				}
				String[] parts = start.split(" ");
				String method = parts[0], target = parts[1].substring("sip:".length());
				String status, extra = "";
				if (method.equals("REGISTER")) {
					String[] account = accounts.get(headers.get("From"));
					boolean ok = account != null && account[0].equals(headers.get("Authorization"))
							&& operatorCode.equals(target);
					user = ok ? headers.get("From") : null;
					if (ok) {
						users.put(user, out);
					}
					status = ok ? "200 OK" : "403 Forbidden";
					extra = ok ? "X-Balance: " + account[1] + "\r\n" : "";
				} else if (user == null) {
					status = "403 Forbidden";
				} else if (method.equals("RATE")) {
					String rate = null;
					for (int end = target.length(); end > 0 && rate == null; end--) {
						rate = rates.get(target.substring(0, end));
					}
					status = rate != null ? "200 OK" : "404 Not Found";
					extra = rate != null ? "X-Rate: " + rate + "\r\n" : "";
				} else if (method.equals("INVITE")) {
					calls.add(user + ">" + target);
					Writer callee = users.get(target);
					if (callee == null) {
						answer(out, headers);
						continue;
					}
					relayed.put(headers.get("Call-ID"), new Writer[] { out, callee });
					write(callee, message.toString());
					status = "100 Trying";
				} else if (method.equals("GROUP") || method.equals("MESSAGE") && groups.containsKey(target)) {
					status = group(user, target, headers, body) ? "200 OK" : "404 Not Found";
				} else if (method.equals("PUBLISH")) {
					for (String other : users.keySet()) {
						if (!other.equals(user)) {
							relay("NOTIFY sip:" + other + " SIP/2.0", headers, body);
						}
					}
					status = "200 OK";
				} else if (method.equals("MESSAGE")) {
					status = relay(start, headers, body) ? "200 OK" : "404 Not Found";
				} else if (answered.containsKey(String.valueOf(headers.get("Call-ID")))) {
					if (method.equals("ACK")) {
						continue;
					}
					signals.add(user + " " + method + " " + target
							+ (headers.containsKey("Signal") ? " " + headers.get("Signal") : ""));
					if (!method.equals("INFO")) {
						answered.remove(headers.get("Call-ID")).close();
					}
					status = "200 OK";
				} else if (method.equals("BYE")) {
					status = "200 OK";
				} else {
					status = "501 Not Implemented";
				}
				write(out, "SIP/2.0 " + status + "\r\nCSeq: " + headers.get("CSeq") + "\r\nCall-ID: "
						+ headers.get("Call-ID") + "\r\n" + extra + "Content-Length: 0\r\n\r\n");
			}
		} catch (IOException closed) {
		}
		if (user != null) {
			users.remove(user);
		}
	}

	private static void write(Writer out, String message) throws IOException {
		synchronized (out) {
			out.write(message);
			out.flush();
		}
	}

	/** Answers a call to a number that is not registered: ringing, then answer with an RTP echo. */
	private void answer(Writer out, Map<String, String> headers) throws IOException {
		String answer = "\r\nCSeq: " + headers.get("CSeq") + "\r\nCall-ID: " + headers.get("Call-ID") + "\r\n";
		DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		answered.put(headers.get("Call-ID"), echo);
		daemon("switch RTP echo", () -> echo(echo));
		write(out, "SIP/2.0 100 Trying" + answer + "Content-Length: 0\r\n\r\n");
		write(out, "SIP/2.0 180 Ringing" + answer + "Content-Length: 0\r\n\r\n");
		write(out, "SIP/2.0 200 OK" + answer + "Media: 127.0.0.1:" + echo.getLocalPort()
				+ "\r\nContent-Length: 0\r\n\r\n");
	}

	/** Sends each RTP packet back where it came from, but drops lossPercent of them. */
	private void echo(DatagramSocket echo) {
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		try {
			while (true) {
				echo.receive(packet);
				int sequence = ((packet.getData()[2] & 0xFF) << 8) | (packet.getData()[3] & 0xFF);
				if (sequence % 100 >= lossPercent) {
					echo.send(packet);
				}
			}
		} catch (IOException closed) {
		}
	}

	private static String readBody(BufferedReader in, Map<String, String> headers) throws IOException {
		char[] body = new char[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
		for (int read = 0, n; read < body.length; read += n) {
			if ((n = in.read(body, read, body.length - read)) < 0) {
				throw new IOException("closed");
			}
		}
		return new String(body);
	}

	/** Hands a request on to the registered user it names; false when there is none. */
	private boolean relay(String start, Map<String, String> headers, String body) {
		Writer to = users.get(start.split(" ")[1].substring("sip:".length()));
		if (to == null) {
			return false;
		}
		StringBuilder message = new StringBuilder(start).append("\r\n");
		headers.forEach((name, value) -> message.append(name).append(": ").append(value).append("\r\n"));
		try {
			write(to, message.append("\r\n").append(body).toString());
			return true;
		} catch (IOException gone) {
			return false;
		}
	}

	/** Each group by id: {name, admin, ";"-joined members}. */
	private final Map<String, String[]> groups = new ConcurrentHashMap<>();

	/**
	 * A MESSAGE to a group goes to its other members; GROUP changes one (see SIPProvider.changeGroup)
	 * and tells the members before and after its new state.
	 */
	private synchronized boolean group(String user, String target, Map<String, String> headers, String body) {
		String action = headers.getOrDefault("X-Action", ""), value = headers.get("X-Value");
		String id = action.equals("0") ? "g" + (groups.size() + 1) : target;
		String[] group = action.equals("0") ? new String[] { value, user, user + ";" + target } : groups.get(id);
		if (group == null) {
			return false;
		}
		Set<String> members = new LinkedHashSet<>(List.of(group[2].split(";"))), told = new LinkedHashSet<>(members);
		switch (action) {
		case "1" -> members.addAll(List.of(value.split(";")));
		case "2" -> members.removeAll(List.of(value.split(";")));
		case "3" -> group[0] = value;
		case "4" -> members.remove(user);
		case "" -> told.remove(user);
		}
		told.addAll(action.isEmpty() ? Set.of() : members);
		group[2] = String.join(";", members);
		groups.put(id, group);
		headers.putAll(Map.of("X-Group", id, "X-Name", group[0], "X-Admin", group[1], "X-Members", group[2]));
		for (String member : told) {
			relay((action.isEmpty() ? "MESSAGE" : "GROUP") + " sip:" + member + " SIP/2.0", headers, body);
		}
		return true;
	}
}
