/*
 * Stand-in for the profile picture server (not rebuilt): HTTP on 127.0.0.1 (the JDK's server).
 * PUT /<user> with the user's Basic credentials stores the body as its picture (else 401); GET
 * /<user> serves it (404 while there is none).
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class PictureServer implements AutoCloseable {

	private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

	public PictureServer() throws IOException {
		server.createContext("/", this::handle);
		server.start();
	}

	public void addAccount(String user, String password) {
		accounts.put(user, "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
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
			status = accounts.containsKey(user) && accounts.get(user).equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
			if (status == 200) {
				pictures.put(user, body);
			}
			picture = null;
		}
		exchange.sendResponseHeaders(status, picture == null ? -1 : picture.length);
		if (picture != null) {
			exchange.getResponseBody().write(picture);
		}
		exchange.close();
	}
}
