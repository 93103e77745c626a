/*
 * Part of the server stand-in (see StubServer): the learning site's /mobile/*.action answers,
 * from the data in stubs/data/site.json. Every answer is the envelope that the app's
 * MCBaseService.analyzeDataWithResult reads: {"result": 200 or 400, "message": text, "list": [...]}.
 * Login hands out a token per site; the app sends it back with every request (unTyxlLoginToken),
 * and the user's breakpoints and learning records are kept under it while the server runs (and
 * while it is stopped and started again).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SiteHandlers {

	static final String DATA_FILE = "stubs/data/site.json";
	static final int RESULT_OK = 200;
	static final int RESULT_REFUSED = 400;

	private final Map<String, Object> data;
	/** token -> {user, site} */
	private final Map<String, Map<String, Object>[]> sessions = new HashMap<>();
	/** loginId|courseId|itemId -> record: videoTime, studyTime, clicks, spans, saved */
	private final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
	private long saves;

	@SuppressWarnings("unchecked")
	private SiteHandlers() throws IOException {
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
	}

	/** Kept while the stand-in is stopped and started again, as a server keeps its logins while unreachable. */
	private static SiteHandlers site;

	static void forget() {
		site = null;
	}

	static void install(HttpServer server) throws IOException {
		if (site == null) {
			site = new SiteHandlers();
		}
		server.createContext("/mobile/", exchange -> site.handle(exchange));
		CourseHandlers.install(server, site.data, site.sessions);
		PageHandlers.install(server, site.data);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring("/mobile/".length()).replace(".action", "");
		Map<String, String> params = params(exchange);
		Map<String, Object> answer;
		if ("user_login".equals(action)) {
			answer = login(params);
		} else if (!sessions.containsKey(params.get("unTyxlLoginToken"))) {
			answer = envelope(RESULT_REFUSED, "请先登录", new ArrayList<>());
		} else {
			Map<String, Object>[] session = sessions.get(params.get("unTyxlLoginToken"));
			answer = answer(action, params, session[0], session[1]);
		}
		byte[] body = answer == null ? new byte[0] : Json.write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer of a request of a logged-in user; null for an action the site doesn't have. */
	private Map<String, Object> answer(String action, Map<String, String> p, Map<String, Object> user, Map<String, Object> site) {
		String loginId = (String) user.get("loginId");
		switch (action) {
		case "main_toMain":
			// a site may have a Home layout of its own (the branch site's has no notices)
			return ok("success", list(site.containsKey("home") ? site.get("home") : data.get("home")));
		case "notice_query":
			return ok("success", page(list(data.get("notices")), p));
		case "discover_toDiscover":
			return ok("success", list(data.get("discover")));
		case "learn_toCourse":
			return ok("success", list(data.get("courseTypes")));
		case "learn_queryCourses": {
			List<Object> courses = new ArrayList<>();
			for (Object id : list(user.get("courses"))) {
				Map<String, Object> course = course((String) id);
				// The Learn tab's list (optType learn) is of one course type; otherwise every course.
				if (!"learn".equals(p.get("optType")) || p.get("courseType") == null || p.get("courseType").equals(course.get("type"))) {
					courses.add(pick(course, "courseId", "courseName", "photo", "credit", "type"));
				}
			}
			return ok("success", page(courses, p));
		}
		case "learn_item": {
			Map<String, Object> course = userCourse(user, p.get("courseId"));
			return ok("success", course == null ? new ArrayList<>() : list(course.get("chapters")));
		}
		case "learn_cDetial": {
			Map<String, Object> course = userCourse(user, p.get("courseId"));
			List<Object> detail = new ArrayList<>();
			if (course != null) {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("hasCW", list(course.get("chapters")).isEmpty() ? "0" : "1");
				d.put("cCredit", course.get("credit"));
				d.put("cPhoto", course.get("photo"));
				d.put("cId", course.get("courseId"));
				d.put("cName", course.get("courseName"));
				d.put("oId", site.get("code"));
				d.put("cUrl", course.get("url"));
				d.put("cItems", course.get("components"));
				detail.add(d);
			}
			return ok("success", detail);
		}
		case "learn_toScore":
			return ok("success", list(data.get("semesters")));
		case "learn_score": {
			List<Object> scores = new ArrayList<>();
			for (Object o : list(data.get("scores"))) {
				Map<String, Object> score = map(o);
				if (loginId.equals(score.get("loginId"))
						&& (p.get("semesterId") == null || p.get("semesterId").equals(score.get("semId")))) {
					scores.add(pick(score, "courseId", "courseName", "semId", "courseScore"));
				}
			}
			return ok("success", page(scores, p));
		}
		case "user_info": {
			Map<String, Object> person = new LinkedHashMap<>();
			person.put("userId", loginId);
			person.put("userName", nickName(user));
			person.put("photo", user.get("photo"));
			person.put("list", user.get("info"));
			return ok("success", list(person));
		}
		case "user_toMine": {
			Map<String, Object> head = new LinkedHashMap<>();
			head.put("canJump", "0");
			head.put("iconImage", user.get("photo"));
			head.put("content", nickName(user));
			head.put("desc", loginId);
			List<Object> groups = new ArrayList<>();
			groups.add(list(head));
			groups.addAll(list(data.get("mineMenu")));
			Map<String, Object> menu = new LinkedHashMap<>();
			menu.put("list", groups);
			return ok("success", list(menu));
		}
		case "courseWareLearn_queryLearningItem":
			return breakPoint(user, p.get("page.searchItem.courseId"), p.get("page.searchItem.itemId"));
		case "courseWareLearn_saveLearningItem": {
			Map<String, Object> record = record(user, p.get("entity.courseId"), p.get("entity.itemId"));
			if (record == null) {
				return envelope(RESULT_REFUSED, "没有该学习项", new ArrayList<>());
			}
			record.put("videoTime", p.get("entity.videoTime"));
			record.put("saved", ++saves);
			return breakPoint(user, p.get("entity.courseId"), p.get("entity.itemId"), "保存成功");
		}
		case "courseWareLearn_saveVideoLearnDetailRecord":
		case "courseWareLearn_saveScormRecord":
		case "courseWareLearn_saveLearningRecord": {
			String courseId = p.containsKey("courseId") ? p.get("courseId") : p.get("entity.courseId");
			String itemId = p.containsKey("itemId") ? p.get("itemId") : p.get("entity.itemId");
			Map<String, Object> record = record(user, courseId, itemId);
			if (record == null) {
				return envelope(RESULT_REFUSED, "没有该学习项", new ArrayList<>());
			}
			if (p.containsKey("entity.startTime")) {
				Map<String, Object> span = new LinkedHashMap<>();
				span.put("startTime", p.get("entity.startTime"));
				span.put("endTime", p.get("entity.endTime"));
				span.put("type", "done");
				span.put("timeLong", seconds(p.get("entity.endTime")) - seconds(p.get("entity.startTime")));
				list(record.get("spans")).add(span);
				return ok("保存成功", list(span));
			}
			String studied = p.containsKey("entity.studyTime") ? p.get("entity.studyTime") : p.get("entity.scormTime");
			record.put("studyTime", (Long) record.get("studyTime") + (studied == null ? 0 : Long.parseLong(studied.trim())));
			record.put("clicks", (Long) record.get("clicks") + (p.containsKey("recordType") ? 1 : 0));
			return ok("保存成功", list(studyRecord(courseId, itemId, record)));
		}
		case "courseWareLearn_queryVideoLearnRecord": {
			Map<String, Object> record = record(user, p.get("page.searchItem.courseId"), p.get("page.searchItem.itemId"));
			return ok("查询成功", record == null ? new ArrayList<>() : list(record.get("spans")));
		}
		case "courseWareLearn_queryLearningRecord": {
			List<Object> studied = new ArrayList<>();
			String prefix = loginId + "|" + p.get("params.courseId") + "|";
			for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) {
				if (e.getKey().startsWith(prefix)) {
					studied.add(studyRecord(p.get("params.courseId"), e.getKey().substring(prefix.length()), e.getValue()));
				}
			}
			return ok("查询成功", studied);
		}
		default:
			return null;
		}
	}

	/** One entry per site of the user, each with its own token; no user gives an empty list. */
	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> user = null;
		for (Object o : list(data.get("users"))) {
			if (map(o).get("loginId").equals(p.get("loginId"))) {
				user = map(o);
			}
		}
		if (user == null) {
			return envelope(RESULT_OK, "未找到账号信息", new ArrayList<>());
		}
		if (!user.get("password").equals(p.get("password"))) {
			return envelope(RESULT_REFUSED, "账号或密码错误", new ArrayList<>());
		}
		List<Object> entries = new ArrayList<>();
		for (Object code : list(user.get("sites"))) {
			Map<String, Object> site = null;
			for (Object s : list(data.get("sites"))) {
				if (map(s).get("code").equals(code)) {
					site = map(s);
				}
			}
			String token = UUID.randomUUID().toString();
			@SuppressWarnings("unchecked")
			Map<String, Object>[] session = new Map[] {user, site};
			sessions.put(token, session);
			Map<String, Object> entry = pick(user, "loginId", "nickName", "photo", "loginType");
			entry.put("loginToken", token);
			entry.put("unTyxlLoginToken", token);
			entry.put("site", pick(site, "name", "domain", "code", "learnspaceAddress", "learnspaceCode"));
			entries.add(entry);
		}
		return ok("登录成功", entries);
	}

	/** The saved breakpoint of the item, or of the course's item saved last; time 0 if none. */
	private Map<String, Object> breakPoint(Map<String, Object> user, String courseId, String itemId) {
		return breakPoint(user, courseId, itemId, "查询成功");
	}

	private Map<String, Object> breakPoint(Map<String, Object> user, String courseId, String itemId, String message) {
		Map<String, Object> course = userCourse(user, courseId);
		if (course == null) {
			return ok(message, new ArrayList<>());
		}
		if (itemId == null) {
			long last = 0;
			for (Object ch : list(course.get("chapters"))) {
				for (Object it : list(map(ch).get("items"))) {
					Map<String, Object> record = records.get(user.get("loginId") + "|" + courseId + "|" + map(it).get("id"));
					if (itemId == null || record != null && (Long) record.get("saved") > last) {
						itemId = (String) map(it).get("id");
						last = record == null ? 0 : (Long) record.get("saved");
					}
				}
			}
		}
		Map<String, Object> record = record(user, courseId, itemId);
		if (record == null) {
			return ok(message, new ArrayList<>());
		}
		Map<String, Object> point = new LinkedHashMap<>();
		point.put("parentId", record.get("chapterId"));
		point.put("itemId", itemId);
		point.put("videoLink", record.get("cloudPath"));
		point.put("videoTime", record.get("videoTime"));
		return ok(message, list(point));
	}

	/** The user's record of an item of one of the user's courses; null if there is no such item. */
	private Map<String, Object> record(Map<String, Object> user, String courseId, String itemId) {
		Map<String, Object> course = userCourse(user, courseId);
		if (course == null) {
			return null;
		}
		for (Object ch : list(course.get("chapters"))) {
			for (Object it : list(map(ch).get("items"))) {
				if (map(it).get("id").equals(itemId)) {
					String key = user.get("loginId") + "|" + courseId + "|" + itemId;
					if (!records.containsKey(key)) {
						Map<String, Object> record = new LinkedHashMap<>();
						record.put("chapterId", map(ch).get("id"));
						record.put("cloudPath", map(it).get("cloudPath"));
						record.put("videoTime", "0");
						record.put("studyTime", 0L);
						record.put("clicks", 0L);
						record.put("spans", new ArrayList<>());
						record.put("saved", 0L);
						records.put(key, record);
					}
					return records.get(key);
				}
			}
		}
		return null;
	}

	private static Map<String, Object> studyRecord(String courseId, String itemId, Map<String, Object> record) {
		Map<String, Object> studied = new LinkedHashMap<>();
		studied.put("id", itemId);
		studied.put("courseId", courseId);
		studied.put("time", String.valueOf(record.get("videoTime")));
		studied.put("studyTime", record.get("studyTime"));
		studied.put("clicks", record.get("clicks"));
		return studied;
	}

	private Map<String, Object> userCourse(Map<String, Object> user, String courseId) {
		return list(user.get("courses")).contains(courseId) ? course(courseId) : null;
	}

	private Map<String, Object> course(String courseId) {
		for (Object o : list(data.get("courses"))) {
			if (map(o).get("courseId").equals(courseId)) {
				return map(o);
			}
		}
		return null;
	}

	private static String nickName(Map<String, Object> user) {
		String nickName = (String) user.get("nickName");
		return nickName.isEmpty() ? (String) user.get("loginId") : nickName;
	}

	/** Page pageNum (0 and 1 both the first) of pageSize rows. */
	private static List<Object> page(List<Object> rows, Map<String, String> p) {
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : rows.size();
		int from = (Math.max(p.containsKey("pageNum") ? Integer.parseInt(p.get("pageNum")) : 1, 1) - 1) * size;
		return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** H:MM:SS, M:SS or S as seconds. */
	private static long seconds(String time) {
		long seconds = 0;
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Long.parseLong(part);
		}
		return seconds;
	}

	private static Map<String, Object> ok(String message, List<Object> list) {
		return envelope(RESULT_OK, message, list);
	}

	private static Map<String, Object> envelope(int result, String message, List<Object> list) {
		Map<String, Object> envelope = new LinkedHashMap<>();
		envelope.put("result", result);
		envelope.put("message", message);
		envelope.put("list", list);
		return envelope;
	}

	private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> picked = new LinkedHashMap<>();
		for (String key : keys) {
			picked.put(key, from.get(key));
		}
		return picked;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		if (o instanceof List) {
			return (List<Object>) o;
		}
		List<Object> one = new ArrayList<>();
		one.add(o);
		return one;
	}

	/** The form fields of the body and the query; the first value of a repeated field. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		String form = body.toString("UTF-8") + (query == null ? "" : "&" + query);
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A small JSON reader and writer: objects as Maps, arrays as Lists, numbers as Long or Double. */
	static final class Json {
		private final String text;
		private int at;

		private Json(String text) {
			this.text = text;
		}

		static Object parse(String text) {
			return new Json(text).value();
		}

		private Object value() {
			char c = skip();
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<>();
				at++;
				while (skip() != '}') {
					String key = (String) value();
					skip();
					at++;
					object.put(key, value());
					if (skip() == ',') {
						at++;
					}
				}
				at++;
				return object;
			} else if (c == '[') {
				List<Object> array = new ArrayList<>();
				at++;
				while (skip() != ']') {
					array.add(value());
					if (skip() == ',') {
						at++;
					}
				}
				at++;
				return array;
			} else if (c == '"') {
				StringBuilder s = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char ch = text.charAt(at);
					if (ch == '\\') {
						ch = text.charAt(++at);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
							at += 4;
						} else if (ch == 'n') {
							ch = '\n';
						} else if (ch == 't') {
							ch = '\t';
						}
					}
					s.append(ch);
				}
				at++;
				return s.toString();
			}
			int start = at;
			while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			} else if (word.equals("null")) {
				return null;
			}
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		private char skip() {
			while (Character.isWhitespace(text.charAt(at))) {
				at++;
			}
			return text.charAt(at);
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(value, out);
			return out.toString();
		}

		private static void write(Object value, StringBuilder out) {
			if (value instanceof Map) {
				out.append('{');
				String comma = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					out.append(comma);
					write(e.getKey(), out);
					out.append(':');
					write(e.getValue(), out);
					comma = ",";
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				String comma = "";
				for (Object o : (List<?>) value) {
					out.append(comma);
					write(o, out);
					comma = ",";
				}
				out.append(']');
			} else if (value instanceof String) {
				out.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c < ' ') {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			} else {
				out.append(value);
			}
		}
	}
}
