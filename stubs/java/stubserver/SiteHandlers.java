/* Part of the server stand-in (see StubServer): the learning site's /mobile/*.action answers. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class SiteHandlers {

	private SiteHandlers() {
	}

	static void install(HttpServer server) {
	}
}
