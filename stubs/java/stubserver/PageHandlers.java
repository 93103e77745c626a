/*
 * Part of the server stand-in (see StubServer): the learning site's web pages that the app opens in
 * its WebView. A page is built from the data in stubs/data/site.json for each link there (the home
 * shortcuts, discover entries, mine menu rows, notices by noticeId, and the data's "pageLinks"):
 * plain HTML with the entry's title and the "pageLinks" as links, which carry the markers that the
 * app's WebViewClient acts on. /docs/<name> serves the documents under stubs/pages.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PageHandlers {

	static final File DOCS = new File("stubs/pages");
	static final String NOTICE_PAGE = "/mobile/notice_detial.action";

	private final Map<String, Object> data;
	/** page path -> title */
	private final Map<String, String> titles = new LinkedHashMap<>();

	private PageHandlers(Map<String, Object> data) {
		this.data = data;
		for (Object o : list(map(data.get("home")).get("scroll_title"))) {
			title(map(o).get("url"), map(o).get("title"));
		}
		for (Object o : list(data.get("discover"))) {
			title(map(o).get("weburl"), map(o).get("title"));
		}
		for (Object group : list(data.get("mineMenu"))) {
			for (Object o : list(group)) {
				title(map(o).get("url"), map(o).get("content"));
			}
		}
		for (Object o : list(data.get("pageLinks"))) {
			title(map(o).get("url"), map(o).get("text"));
		}
	}

	/** The page of a link: its path, if the link has one under /mobile/ and no page has it yet. */
	private void title(Object link, Object title) {
		String path = URI.create(encode((String) link)).getPath();
		if (path != null && path.startsWith("/mobile/") && !titles.containsKey(path)) {
			titles.put(path, (String) title);
		}
	}

	static void install(HttpServer server, Map<String, Object> data) {
		final PageHandlers pages = new PageHandlers(data);
		for (String path : pages.titles.keySet()) {
			server.createContext(path, exchange -> pages.page(exchange));
		}
		server.createContext(NOTICE_PAGE, exchange -> pages.page(exchange));
		server.createContext("/docs/", exchange -> pages.doc(exchange));
	}

	private void page(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String title = titles.get(path);
		String text = "";
		if (NOTICE_PAGE.equals(path)) {
			String query = exchange.getRequestURI().getRawQuery();
			for (Object o : list(data.get("notices"))) {
				if (query != null && query.contains("noticeId=" + URLEncoder.encode((String) map(o).get("id"), "UTF-8"))) {
					title = (String) map(o).get("title");
					text = (String) map(o).get("time");
				}
			}
		}
		if (title == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(escape(title))
				.append("</title></head>\n<body><h1>").append(escape(title)).append("</h1>\n<p>").append(escape(text))
				.append("</p>\n<ul>\n");
		for (Object o : list(data.get("pageLinks"))) {
			html.append("<li><a href=\"").append(escape(encode((String) map(o).get("url")))).append("\">")
					.append(escape((String) map(o).get("text"))).append("</a></li>\n");
		}
		html.append("</ul></body></html>\n");
		send(exchange, 200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void doc(HttpExchange exchange) throws IOException {
		String name = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/docs/".length()), "UTF-8");
		File file = new File(DOCS, name);
		if (name.contains("/") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The link with its characters outside ASCII percent-encoded as UTF-8, as a browser sends it. */
	private static String encode(String link) {
		StringBuilder out = new StringBuilder();
		for (char c : link.toCharArray()) {
			if (c > 0x7f || c == ' ') {
				for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
					out.append(String.format("%%%02X", b & 0xff));
				}
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}
}
