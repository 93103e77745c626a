/* Part of the server stand-in (see StubServer): the player's search server, manifests, segments and files.
 *
 * The search servers (http://N.servers.example/search_servers?path=...) answer the mirror domains,
 * each reached as http://stream.<domain>/ (stubs/hosts maps it here). A mirror serves the files
 * under stubs/media by path, with byte ranges (Range, 206 with Content-Range, 416 past the end).
 * The media was made once with Debian's ffmpeg: a 12 s test picture with a 440 Hz tone, H.264 and
 * AAC, encoded at 480x360 and 320x240, each cut into three 4 s FLV segments with a key frame every
 * second and the onMetaData key frame index (-flvflags add_keyframe_index), described by meta.json
 * under stubs/media/videoForSeg/yunPan/demo.VIDEOSEGMENTS; files/demo.mp4 is the plain file. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaHandlers {

	/** The mirror domains the search servers name. */
	static final String[] MIRRORS = { "mirror.example" };

	/** Root of the files the mirrors serve. */
	static final File ROOT = new File("stubs/media");

	/** Each media request as "host path range", in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Pace of media bodies in bytes a second, as over a slow link; 0 sends at once. */
	public static volatile int bytesPerSecond = 0;

	/** When set, the next body of a range request breaks off after this many bytes, as a dropped connection. */
	public static volatile long dropAfter = -1;

	/** When set, a range request gets 200 and the whole file, as from a server that does no ranges. */
	public static volatile boolean ignoresRange = false;

	private MediaHandlers() {
	}

	static void install(HttpServer server) {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
				String path = exchange.getRequestURI().getPath();
				String range = exchange.getRequestHeaders().getFirst("Range");
				requests.add(host + " " + path + (range == null ? "" : " " + range));
				if (host.endsWith(".servers.example") && path.equals("/search_servers")) {
					searchServers(exchange);
				} else if (host.startsWith("stream.") && isMirror(host.substring("stream.".length()))) {
					mirror(exchange, path, range);
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
				// A body broken off throws before this, and the server then drops the connection
				// without ending the body.
				exchange.close();
			}
		};
		server.createContext("/search_servers", handler);
		server.createContext("/videoForSeg/", handler);
		server.createContext("/files/", handler);
	}

	static boolean isMirror(String domain) {
		for (String mirror : MIRRORS) {
			if (mirror.equals(domain)) {
				return true;
			}
		}
		return false;
	}

	static void searchServers(HttpExchange exchange) throws IOException {
		StringBuilder json = new StringBuilder("{\"servers\":[");
		for (int i = 0; i < MIRRORS.length; i++) {
			json.append(i == 0 ? "" : ",").append('"').append(MIRRORS[i]).append('"');
		}
		json.append("]}");
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void mirror(HttpExchange exchange, String path, String range) throws IOException {
		File file = new File(ROOT, path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long size = file.length();
		long start = 0;
		long end = size - 1;
		int code = 200;
		if (range != null && range.startsWith("bytes=") && !ignoresRange) {
			String[] parts = range.substring("bytes=".length()).split("-", 2);
			start = Long.parseLong(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				end = Math.min(end, Long.parseLong(parts[1].trim()));
			}
			if (start >= size || start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(path));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		long length = end - start + 1;
		// Sent chunked, so that a body broken off shows as broken to the client.
		exchange.sendResponseHeaders(code, 0);
		long drop = range == null ? -1 : dropAfter;
		if (range != null) {
			dropAfter = -1;
		}
		try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
			input.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[4096];
			long sent = 0;
			while (sent < length) {
				int count = (int) Math.min(buffer.length, length - sent);
				if (drop >= 0) {
					count = (int) Math.min(count, drop - sent);
					if (count <= 0) {
						out.flush();
						// Breaks the connection off without the rest of the body.
						throw new IOException("dropped after " + sent + " bytes");
					}
				}
				input.readFully(buffer, 0, count);
				out.write(buffer, 0, count);
				sent += count;
				int pace = bytesPerSecond;
				if (pace > 0) {
					out.flush();
					try {
						Thread.sleep(count * 1000L / pace);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	static String contentType(String path) {
		if (path.endsWith(".json")) {
			return "application/json";
		} else if (path.endsWith(".flv")) {
			return "video/x-flv";
		} else if (path.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}
}
