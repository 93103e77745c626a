/*
 * Part of the server stand-in (see StubServer): the learning site's pictures under /images/, which its
 * data names by path (entry icons, the home header) or by full address (course photos). They are served from
 * stubs/images, each a plain one-colour PNG placeholder; a name not there gets 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

final class ImageHandlers {

	static final File ROOT = new File("stubs/images");

	private ImageHandlers() {
	}

	static void install(HttpServer server) {
		server.createContext("/images/", exchange -> image(exchange));
	}

	private static void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(ROOT, path.substring("/images/".length()));
		byte[] body = path.contains("..") || !file.isFile() ? new byte[0] : Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
