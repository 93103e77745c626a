/*
 * Stand-in for the learning platform's server, which can't be had here: a small HTTP server on
 * 127.0.0.1 port 80 (stubs/hosts maps the site's hosts to it) answering the app's requests from the
 * data in stubs/data. Start it in-process with StubServer.start(), or alone with its main method.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {

	public static final int PORT = 80;
	private static HttpServer server;

	private StubServer() {
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized HttpServer start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
			SiteHandlers.install(server);
			MediaHandlers.install(server);
			ImageHandlers.install(server);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return server;
	}

	/** Stops the server, so that requests find nothing listening. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Stops the server and forgets what it kept (logins, breakpoints, records): the next start is a fresh one. */
	public static synchronized void reset() {
		stop();
		SiteHandlers.forget();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("server stand-in listening on 127.0.0.1:" + PORT);
	}
}
