/*
 * Stand-in for the mobile top-up service (the operator's top-up server, not rebuilt). It serves the
 * dialer's line protocol on 127.0.0.1 (a keyword and tab-separated fields per line) from its own
 * table of countries, operators and amounts: a login check (LOGIN_FAILED), country and operator
 * lists, a quote, top-ups that are declined unless a test's own approve() says otherwise, and
 * the current status of logged top-ups. A user keeps one session token across connections.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TopUpService extends LocalServer {

	/** Country id, name, currency, price of one unit; then operator id, name, amounts. */
	private static final String[][] TABLE = {
			{ "DE", "Germany", "EUR", "1.10", "de-vf", "Vodafone", "5,10,20", "de-o2", "O2", "10,25" },
			{ "NG", "Nigeria", "NGN", "0.002", "ng-mtn", "MTN", "500,1000", "ng-airtel", "Airtel", "200,1000" } };

	private final Map<String, String> accounts = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
	/** Status of each top-up by its id: 1 done, 0 declined, 2 pending. */
	private final Map<String, Integer> topUps = new ConcurrentHashMap<>();
	/** The ids of the top-ups in the order they came. */
	public final List<String> ids = new CopyOnWriteArrayList<>();
	private volatile int approval;

	public TopUpService() throws IOException {
		start("top-up service");
	}

	public void addAccount(String user, String password) {
		accounts.put(user, password);
	}

	/** The next top-ups get this status (1 done, 2 pending) instead of being declined. */
	public void approve(int status) {
		approval = status;
	}

	/** A pending top-up is settled. */
	public void settle(String id, int status) {
		topUps.put(id, status);
	}

	private static String[] country(String id) {
		for (String[] country : TABLE) {
			if (country[0].equals(id)) {
				return country;
			}
		}
		return null;
	}

	/** The country row of the operator, or null if it has no such operator or amount. */
	private static String[] operator(String id, String amount) {
		for (String[] country : TABLE) {
			for (int i = 4; i < country.length; i += 3) {
				if (country[i].equals(id) && ("," + country[i + 2] + ",").contains("," + amount + ",")) {
					return country;
				}
			}
		}
		return null;
	}

	@Override
	void serve(Socket socket) {
		String token = null, user = null;
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t", -1);
				if (f[0].equals("LOGIN")) {
					if (!f[2].equals(accounts.get(f[1]))) {
						out.println("LOGIN_FAILED");
					} else {
						user = f[1];
						token = tokens.computeIfAbsent(user, u -> UUID.randomUUID().toString());
					}
				} else if (user == null) {
					continue;
				} else if (f[0].equals("COUNTRIES")) {
					StringBuilder reply = new StringBuilder("COUNTRIES\t" + token);
					for (String[] country : TABLE) {
						reply.append('\t').append(country[0]).append('=').append(country[1]);
					}
					out.println(reply);
				} else if (f[0].equals("OPERATORS")) {
					StringBuilder reply = new StringBuilder("OPERATORS\t" + token);
					String[] country = country(f[1]);
					for (int i = 4; country != null && i < country.length; i += 3) {
						reply.append('\t').append(country[i]).append('=').append(country[i + 1]).append('=').append(country[i + 2]);
					}
					out.println(reply);
				} else if (f[0].equals("AMOUNT")) {
					String[] country = operator(f[1], f[2]);
					if (country == null) {
						out.println("AMOUNT\t1\t\tUnknown operator or amount");
					} else if (!f[3].matches("\\d{6,15}")) {
						out.println("AMOUNT\t2\t\tInvalid mobile number " + f[3]);
					} else {
						String price = String.format(Locale.ROOT, "%.2f", Double.parseDouble(f[2]) * Double.parseDouble(country[3]));
						out.println("AMOUNT\t0\t" + f[2] + "\t" + f[2] + " " + country[2] + " to " + f[3] + " costs " + price);
					}
				} else if (f[0].equals("TOPUP")) {
					String id = "T" + (ids.size() + 1);
					boolean known = operator(f[1], f[3]) != null;
					int status = known && f[5].equals(token + user + accounts.get(user)) ? approval : 0;
					ids.add(id);
					topUps.put(id, status);
					out.println("TOPUP\t" + status + "\t" + id + "\t" + f[2] + "\t" + f[3] + "\t"
							+ (!known ? "Unknown operator or amount" : status == 1 ? "Top-up done" : status == 0 ? "Top-up declined" : "Top-up pending"));
				} else if (f[0].equals("LOG")) {
					StringBuilder reply = new StringBuilder("LOG");
					for (String id : f[2].split(",")) {
						reply.append('\t').append(id).append('=').append(topUps.getOrDefault(id, 0));
					}
					out.println(reply);
				}
			}
		} catch (IOException closed) {
		}
	}
}
