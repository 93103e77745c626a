/* Part of the server stand-in (see StubServer): the player's search server, manifests, segments and files. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class MediaHandlers {

	private MediaHandlers() {
	}

	static void install(HttpServer server) {
	}
}
