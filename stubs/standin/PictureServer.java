/*
 * Stand-in for the profile picture server (not rebuilt): HTTP on 127.0.0.1 with the JDK's server.
 * PUT /<user> with that user's Basic credentials stores the body as the user's picture (401 for
 * others); GET /<user> serves it (404 while there is none).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PictureServer implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** Each user's picture. */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

	public PictureServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void addAccount(String user, String password) {
		accounts.put(user, password);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String user = exchange.getRequestURI().getPath().substring(1);
		byte[] body = exchange.getRequestBody().readAllBytes(), picture = pictures.get(user);
		int status = picture != null ? 200 : 404;
		if (exchange.getRequestMethod().equals("PUT")) {
			String credentials = user + ":" + accounts.get(user);
			status = accounts.containsKey(user) && ("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(
					StandardCharsets.UTF_8))).equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
			picture = null;
			if (status == 200) {
				pictures.put(user, body);
			}
		}
		exchange.sendResponseHeaders(status, picture == null ? -1 : picture.length);
		if (picture != null) {
			exchange.getResponseBody().write(picture);
		}
		exchange.close();
	}
}
