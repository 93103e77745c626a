/*
 * Part of the server stand-in (see StubServer): the course, setting and user answers of the base
 * code's services (courseware info, version check, logout, feedback), the installation package,
 * and the cloud storage that holds the courseware: downloadbyte?token=<user/site>&path=<path>
 * serves the files under stubs/storage/<user>/<site>/ (a folder or file name matches in any case,
 * as the app asks for Data/ and data/), and videourl names the segmented video of a video file,
 * as the data's "cloudVideos" says. Answers are SiteHandlers' envelope.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CourseHandlers {

	static final File STORAGE = new File("stubs/storage");

	/** The data's "version" entry: what the version check answers, changeable while running. */
	public static Map<String, Object> version;
	/** The feedback posted, in order. */
	public static final List<Map<String, String>> feedbacks = new ArrayList<>();

	private final Map<String, Object> data;
	private final Map<String, Map<String, Object>[]> sessions;

	private CourseHandlers(Map<String, Object> data, Map<String, Map<String, Object>[]> sessions) {
		this.data = data;
		this.sessions = sessions;
	}

	@SuppressWarnings("unchecked")
	static void install(HttpServer server, Map<String, Object> data, Map<String, Map<String, Object>[]> sessions) {
		final CourseHandlers course = new CourseHandlers(data, sessions);
		version = (Map<String, Object>) data.get("version");
		server.createContext("/mobile/courseWareLearn_querySfpInfo.action", exchange -> course.handle(exchange));
		server.createContext("/mobile/version_checkUpgrade.action", exchange -> course.handle(exchange));
		server.createContext("/mobile/user_logout.action", exchange -> course.handle(exchange));
		server.createContext("/mobile/mobileSuggestion.action", exchange -> course.handle(exchange));
		server.createContext("/download/", exchange -> course.handle(exchange));
		server.createContext("/api/", exchange -> course.handle(exchange));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> p = SiteHandlers.params(exchange);
			Map<String, Object>[] session = sessions.get(p.get("unTyxlLoginToken"));
			if (path.equals("/api/downloadbyte")) {
				File file = storageFile(p.get("token"), p.get("path"));
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
			} else if (path.equals("/api/videourl")) {
				send(exchange, videoUrl(exchange.getRequestHeaders().getFirst("token"), p.get("path")));
			} else if (path.startsWith("/download/")) {
				send(exchange, path.equals(version.get("url")) ? 200 : 404, path.equals(version.get("url")) ? apk() : new byte[0]);
			} else if (path.endsWith("version_checkUpgrade.action")) {
				Map<String, Object> current = new LinkedHashMap<>(version);
				current.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + version.get("url"));
				send(exchange, envelope(200, "查询成功", list(current)));
			} else if (path.endsWith("mobileSuggestion.action")) {
				send(exchange, feedback(p));
			} else if (session == null) {
				send(exchange, envelope(400, "请先登录", new ArrayList<>()));
			} else if (path.endsWith("user_logout.action")) {
				sessions.remove(p.get("unTyxlLoginToken"));
				send(exchange, envelope(200, "退出成功", new ArrayList<>()));
			} else {
				send(exchange, sfpInfo(session[0], p.get("itemId")));
			}
		} finally {
			exchange.close();
		}
	}

	/** The courseware item of one of the user's courses with its cloud place and its parts; refused if none. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> sfpInfo(Map<String, Object> user, String itemId) {
		for (Object course : (List<Object>) data.get("courses")) {
			Map<String, Object> c = (Map<String, Object>) course;
			if (!((List<Object>) user.get("courses")).contains(c.get("courseId"))) {
				continue;
			}
			for (Object chapter : (List<Object>) c.get("chapters")) {
				for (Object item : (List<Object>) ((Map<String, Object>) chapter).get("items")) {
					Map<String, Object> i = (Map<String, Object>) item;
					if (i.get("id").equals(itemId)) {
						Map<String, Object> info = new LinkedHashMap<>();
						info.put("id", i.get("id"));
						info.put("title", i.get("title"));
						info.put("cloudSiteCode", i.get("cloudSiteCode"));
						info.put("link", "http://storage.example/api/downloadbyte?token=" + i.get("cloudUserName") + "/" + i.get("cloudSiteCode"));
						info.put("type", i.get("type"));
						info.put("isRec", "0");
						info.put("cloudUserName", i.get("cloudUserName"));
						info.put("cloudPath", i.get("cloudPath"));
						info.put("items", i.containsKey("items") ? i.get("items") : new ArrayList<>());
						return envelope(200, "查询成功", list(info));
					}
				}
			}
		}
		return envelope(400, "没有该课件", new ArrayList<>());
	}

	/** The segmented video of a video file of the storage; refused if it has none. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> videoUrl(String token, String path) {
		Object url = ((Map<String, Object>) data.get("cloudVideos")).get(token + path);
		if (url == null) {
			return envelope(400, "视频不存在", new ArrayList<>());
		}
		Map<String, Object> video = new LinkedHashMap<>();
		video.put("videoURL", url);
		video.put("path", path);
		return envelope(200, "查询成功", list(video));
	}

	/** Keeps the text posted; refused when it is empty. */
	private Map<String, Object> feedback(Map<String, String> p) {
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) {
			return envelope(400, "意见内容不能为空", new ArrayList<>());
		}
		feedbacks.add(p);
		return envelope(200, "提交成功", new ArrayList<>());
	}

	/** The file of the storage at user/site and path, matching each name in any case; null if none. */
	private static File storageFile(String token, String path) {
		if (token == null || path == null || (token + path).contains("..")) {
			return null;
		}
		File file = STORAGE;
		for (String name : (token + "/" + path).split("/")) {
			if (name.isEmpty()) {
				continue;
			}
			File next = null;
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				if (children[i].getName().equalsIgnoreCase(name)) {
					next = children[i];
				}
			}
			if (next == null) {
				return null;
			}
			file = next;
		}
		return file.isFile() ? file : null;
	}

	/** The installation package of the current version: its name and version, padded to 64 KB. */
	private static byte[] apk() {
		byte[] line = ("xlzx " + version.get("appVersion") + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[64 * 1024];
		for (int i = 0; i < body.length; i++) {
			body[i] = line[i % line.length];
		}
		return body;
	}

	private static Map<String, Object> envelope(int result, String message, List<Object> list) {
		Map<String, Object> envelope = new LinkedHashMap<>();
		envelope.put("result", result);
		envelope.put("message", message);
		envelope.put("list", list);
		return envelope;
	}

	private static List<Object> list(Object o) {
		List<Object> one = new ArrayList<>();
		one.add(o);
		return one;
	}

	private static void send(HttpExchange exchange, Map<String, Object> answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		send(exchange, 200, SiteHandlers.Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
