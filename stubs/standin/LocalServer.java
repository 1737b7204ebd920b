/* Base of the TCP stand-ins: a server on 127.0.0.1 that serves each connection on its own daemon thread. */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class LocalServer implements AutoCloseable {

	private final ServerSocket server;
	private final List<Socket> connections = new CopyOnWriteArrayList<>();

	LocalServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts accepting; a subclass calls it last in its constructor. */
	void start(String name) {
		daemon(name, () -> {
			try {
				while (true) {
					Socket socket = server.accept();
					connections.add(socket);
					daemon(name + " connection", () -> serve(socket));
				}
			} catch (IOException closed) {
			}
		});
	}

	static void daemon(String name, Runnable run) {
		Thread thread = new Thread(run, name);
		thread.setDaemon(true);
		thread.start();
	}

	abstract void serve(Socket socket);

	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket socket : connections) {
			socket.close();
		}
	}
}
