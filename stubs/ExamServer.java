/*
 * Stand-in for the exam server, which can't be had here: a small working replacement that answers
 * every endpoint that Question_Activity and the login screen call, from its own state in memory
 * (kept per sid) and the papers and question banks of exam-data.json beside it. Its pictures are
 * plain one-colour placeholders. Start it from the project's root: java stubs/ExamServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.imageio.ImageIO;

public class ExamServer {

	static Map<String, Object> data;
	static final Map<String, Session> sessions = new HashMap<>();
	static int counter = 0;

	/** What the server keeps for one sid. */
	static class Session {
		final Set<String> collected = new LinkedHashSet<>();
		final Set<String> wrong = new LinkedHashSet<>();
		final Map<String, Map<String, String>> submissions = new HashMap<>(); // testid -> tid -> letters
		final Map<String, Map<String, String>> saved = new HashMap<>(); // paper id -> tid -> letters
		final Map<String, List<String>> practices = new HashMap<>(); // iv -> tids
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		data = map(new Json(Files.readString(Path.of("stubs/exam-data.json"))).value());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ExamServer::handle);
		server.start();
		System.out.println("exam server stand-in on http://localhost:" + port);
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				String color = (String) map(data.get("images")).get(path.substring(5).replace(".png", ""));
				if (color == null) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = image.getGraphics();
				g.setColor(Color.decode(color));
				g.fillRect(0, 0, 120, 80);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
				return;
			}
			Map<String, String> p = new HashMap<>(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String[] parts = path.substring(1).split("/", -1);
			for (int i = 2; i + 1 < parts.length; i += 2) {
				p.put(parts[i], parts[i + 1]);
			}
			String route = parts.length > 1 ? parts[0] + "/" + parts[1] : path;
			Object answer;
			synchronized (sessions) {
				answer = route(route, p, sessions.computeIfAbsent(p.getOrDefault("sid", ""), k -> new Session()));
			}
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
					Json.write(answer == null ? error("no such endpoint") : answer).replace("@HOST@", host)
							.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Object route(String route, Map<String, String> p, Session s) {
		Map<String, Object> questions = map(data.get("questions"));
		Map<String, Object> bank = map(map(data.get("banks")).get(p.getOrDefault("pid_id", "")));
		switch (route) {
		case "user/login":
			if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
				return error("\u7528\u6237\u540d\u548c\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			}
			return Map.of("sid", UUID.randomUUID().toString().replace("-", ""));
		case "page/doanswer": {
			Map<String, Object> paper = map(map(data.get("papers")).get(p.get("id")));
			if (paper == null) {
				return error("\u8bd5\u5377\u4e0d\u5b58\u5728");
			}
			List<String> tids = new ArrayList<>();
			for (Object body : (List<?>) paper.get("bodys")) {
				for (Object tid : (List<?>) map(body).get("tid")) {
					tids.add((String) tid);
				}
			}
			Map<String, Object> info = new LinkedHashMap<>(map(paper.get("info")));
			info.put("id", p.get("id"));
			return paper(info, paper.get("bodys"), tids, s.submissions.get(p.get("testid")));
		}
		case "page/subAnswer": {
			String testid = s.submissions.size() + 1 + ""; // each sid's submissions count from 1
			s.submissions.put(testid, answers(p.get("answers"), "\\|"));
			return Map.of("flag", testid);
		}
		case "page/saveanswer":
			s.saved.put(p.get("id"), answers(p.get("answers"), "\\|"));
			return Map.of("ok", true);
		case "page/GetsSave":
			return s.saved.getOrDefault(p.get("id"), Map.of());
		case "page/subjectsave":
			return Map.of("f", questions.containsKey(p.get("data_id")) ? 1 : 0);
		case "user/insert":
			if (!questions.containsKey(p.get("id"))) {
				return Map.of("insert", 0);
			}
			s.collected.add(p.get("id"));
			return Map.of("insert", ++counter);
		case "user/deletepaper":
			return Map.of("delete", s.collected.remove(p.get("id")));
		case "user/storeques":
			return practice(bank, bank == null ? List.of() : filter(bank, s.collected, -1), "\u6ca1\u6709\u6536\u85cf\u7684\u9898\u76ee");
		case "zhuanxiang/initajaxpaper":
		case "zhuanxiang/initwrAjaxPaper": {
			if (bank == null) {
				return error("\u9898\u5e93\u4e0d\u5b58\u5728");
			}
			int n = Integer.parseInt(p.getOrDefault("nums", "0"));
			List<String> tids = filter(bank, route.endsWith("initajaxpaper") ? null : s.wrong, n);
			if (tids.isEmpty()) {
				return Map.of("error", "\u6ca1\u6709\u9519\u9898", "iv", "");
			}
			s.practices.put(++counter + "", tids);
			return Map.of("error", "", "iv", counter);
		}
		case "zhuanxiang/doanswer":
			return practice(bank, s.practices.getOrDefault(p.get("iv"), List.of()), "\u7ec3\u4e60\u4e0d\u5b58\u5728");
		case "zhuanxiang/subanswer":
			answers(p.get("answers"), ",(?=[^,]+-[^,]+-)|,$").forEach((tid, letters) -> {
				if (!new TreeSet<>(List.of(letters.split(","))).equals(
						new TreeSet<>(List.of(String.valueOf(map(questions.get(tid)).get("answer")).split(","))))) {
					s.wrong.add(tid);
				}
			});
			return Map.of("ok", true);
		}
		return null;
	}

	/** The tids of a bank, only those in keep when it is given, at most n when n is above 0. */
	static List<String> filter(Map<String, Object> bank, Set<String> keep, int n) {
		List<String> tids = new ArrayList<>();
		for (Object tid : (List<?>) bank.get("tid")) {
			if ((keep == null || keep.contains(tid)) && (n <= 0 || tids.size() < n)) {
				tids.add((String) tid);
			}
		}
		return tids;
	}

	/** A bank's questions as a paper of one body, or the error when there are none. */
	static Object practice(Map<String, Object> bank, List<String> tids, String error) {
		if (bank == null || tids.isEmpty()) {
			return error(error);
		}
		Map<String, Object> body = new LinkedHashMap<>(bank);
		body.put("tid", tids);
		return paper(Map.of("title", bank.get("title"), "timelimit", "0"), List.of(body), tids, null);
	}

	/** The paper in the form the app reads: info, bodys, proinfos, baseinfo and image. */
	static Map<String, Object> paper(Map<String, Object> info, Object bodys, List<String> tids,
			Map<String, String> panswers) {
		Map<String, Object> proinfos = new LinkedHashMap<>(), baseinfo = new LinkedHashMap<>();
		List<Object> images = new ArrayList<>();
		for (String tid : tids) {
			Map<String, Object> q = new LinkedHashMap<>(map(map(data.get("questions")).get(tid)));
			if (panswers != null) {
				q.put("panswers", panswers.getOrDefault(tid, ""));
			}
			proinfos.put(tid, q);
			Object baseid = q.get("baseid");
			if (baseid != null && map(data.get("baseinfo")).containsKey(baseid)) {
				baseinfo.put((String) baseid, map(data.get("baseinfo")).get(baseid));
			}
			if (!"".equals(q.getOrDefault("titles", ""))) {
				images.add(q.get("titles"));
			}
		}
		Map<String, Object> paper = new LinkedHashMap<>();
		paper.put("info", info);
		paper.put("bodys", bodys);
		paper.put("proinfos", proinfos);
		paper.put("baseinfo", baseinfo);
		paper.put("image", images);
		return paper;
	}

	/**
	 * Answers "bodyid-tid-answer" split by separator, as tid -> answer; option questions arrive as
	 * numbers (A=1 ... J=10) and are kept as letters.
	 */
	static Map<String, String> answers(String answers, String separator) {
		Map<String, String> result = new LinkedHashMap<>();
		for (String entry : (answers == null ? "" : answers).split(separator)) {
			String[] part = entry.split("-", 3);
			if (part.length < 3) {
				continue;
			}
			Object ttype = map(map(data.get("questions")).getOrDefault(part[1], Map.of())).get("ttype");
			String answer = part[2];
			if (ttype != null && "125".contains(ttype.toString())) {
				StringBuilder letters = new StringBuilder();
				for (String number : answer.split(",")) {
					letters.append(letters.length() == 0 ? "" : ",").append((char) ('A' + Integer.parseInt(number.trim()) - 1));
				}
				answer = letters.toString();
			}
			result.put(part[1], answer);
		}
		return result;
	}

	static Map<String, Object> error(String message) {
		return Map.of("error", message);
	}

	static Map<String, String> form(String body) {
		Map<String, String> result = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) {
		try (ex) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A small JSON reader and writer for the data file and the answers. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> obj = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				while (true) {
					while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') {
						i++;
					}
					if (s.charAt(i) == '}' || s.charAt(i) == ']') {
						i++;
						return c == '{' ? obj : list;
					}
					if (c == '[') {
						list.add(value());
						continue;
					}
					String key = (String) value();
					i = s.indexOf(':', i) + 1;
					obj.put(key, value());
				}
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (d == 'n') {
							d = '\n';
						}
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && "{}[],: \n\r\t".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			return word.equals("null") ? null : word.equals("true") || word.equals("false")
					? Boolean.valueOf(word) : Long.valueOf(word);
		}

		static String write(Object o) {
			if (o instanceof Map) {
				StringJoiner j = new StringJoiner(",", "{", "}");
				((Map<?, ?>) o).forEach((k, v) -> j.add(write(k) + ":" + write(v)));
				return j.toString();
			}
			if (o instanceof Collection) {
				StringJoiner j = new StringJoiner(",", "[", "]");
				((Collection<?>) o).forEach(v -> j.add(write(v)));
				return j.toString();
			}
			if (o instanceof String) {
				StringBuilder b = new StringBuilder("\"");
				for (char c : ((String) o).toCharArray()) {
					b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : c);
				}
				return b.append('"').toString();
			}
			return String.valueOf(o);
		}
	}
}
