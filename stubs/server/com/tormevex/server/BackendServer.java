/*
 * Runs an in-process HTTP server on a free loopback port and sets the JVM's HTTP proxy properties
 * to it, so plain HTTP requests made by the same JVM reach it whatever their host. Each request
 * has its multipart or form body and its query string merged into one parameter map, with query
 * values overriding body values. Requests to paths ending in /api.s go to a handler chosen by the
 * "h" parameter, and /filesystem/file.s stores uploaded files. Any other path gets the uploaded
 * bytes for that path or a file under the data folder's files directory, or a 404. Articles,
 * words, listening texts and the update record are read once at construction. Users, comments,
 * messages, uploads and feedback live only in memory and are lost when the JVM exits. Comments,
 * messages and uploads draw their ids from one shared counter. The article list hands each article
 * to a given client and channel once only, at most ten per call, and any exception is answered as
 * a 500 with a JSON body.
 */
package com.tormevex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend (service.example, user.example, comment.example, files.example,
 * upload.example). The app reaches it as its HTTP proxy, so it answers every host and routes by
 * path and the "h" parameter. Articles, words, listening texts, the update record and the files
 * it serves come from stubs/server/data; users, comments, messages, uploads and feedback are kept
 * in memory.
 */
public class BackendServer implements HttpHandler {
	private static final String PORT_KEY = "tormevex.backend.port";
	private static final File DATA = new File("stubs/server/data");
	private static final List<String> COMMENT_FIELDS = Arrays.asList("source", "content", "targetId", "fromId",
			"fromLabel", "fromImgUrl", "createTime", "contentType", "toTargetId", "speakTime", "speakUrl", "imgUrl",
			"replyCount");
	private static final List<String> NUMBERS = Arrays.asList("createTime", "contentType", "speakTime", "replyCount");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<JsonObject> articles = new ArrayList<>();
	private final Set<Long> best = new HashSet<>();
	private final JsonArray listens;
	private final JsonObject update;
	private final Map<String, String[]> words = new HashMap<>();
	private final Map<String, Set<Long>> sent = new HashMap<>();
	private final Map<String, Map<String, String>> users = new HashMap<>();
	private final List<Map<String, Object>> comments = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private long nextId = 1;

	static class Msg {
		transient String openId;
		transient boolean fetched;
		long id;
		String content;
		long createTime;
	}

	BackendServer() throws IOException {
		for (JsonElement e : gson.fromJson(read("articles.json"), JsonArray.class)) {
			JsonObject a = e.getAsJsonObject();
			if (a.remove("best") != null) best.add(a.get("id").getAsLong());
			articles.add(a);
		}
		listens = gson.fromJson(read("listen.json"), JsonArray.class);
		update = gson.fromJson(read("update.json"), JsonObject.class);
		for (String line : read("words.tsv").split("\n")) {
			String[] w = line.split("\t");
			if (!line.startsWith("#")) words.put(w[0].toLowerCase(), w);
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), UTF_8);
	}

	/** Starts the server once per JVM on 127.0.0.1 and makes it the HTTP proxy; returns its port. */
	public static synchronized int start() {
		String port = System.getProperty(PORT_KEY);
		if (port == null) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", new BackendServer());
				server.start();
				port = String.valueOf(server.getAddress().getPort());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty(PORT_KEY, port);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		return Integer.parseInt(port);
	}

	public static void main(String[] a) {
		System.out.println("backend stand-in on port " + start());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = new HashMap<>();
		List<String[]> files = new ArrayList<>();
		int status = HttpURLConnection.HTTP_OK;
		byte[] out;
		String contentType = "application/json; charset=utf-8";
		try {
			if (type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
			} else {
				form(new String(body, UTF_8), p);
			}
			form(ex.getRequestURI().getRawQuery(), p);
			Object reply;
			if (path.endsWith("/api.s")) {
				reply = api(p.getOrDefault("h", ""), p);
			} else if (path.equals("/filesystem/file.s")) {
				reply = upload(files);
			} else {
				reply = null;
			}
			if (reply != null) {
				out = gson.toJson(reply).getBytes(UTF_8);
			} else {
				File f = new File(DATA, "files" + path);
				out = uploads.containsKey(path) ? uploads.get(path) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
				contentType = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
				if (out == null) {
					status = HttpURLConnection.HTTP_NOT_FOUND;
					out = "not found".getBytes(UTF_8);
					contentType = "text/plain";
				}
			}
		} catch (Exception e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			out = gson.toJson(Map.of("code", 500, "msg", e.toString())).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object api(String h, Map<String, String> p) {
		String openId = p.get("openId");
		switch (h) {
			case "BaiKeListHandler": {
				String channel = p.getOrDefault("channel", "index");
				Set<Long> done = sent.computeIfAbsent(p.get("clientId") + "/" + channel, k -> new HashSet<>());
				List<Object> list = new ArrayList<>();
				for (JsonObject a : articles) {
					long id = a.get("id").getAsLong();
					boolean in = channel.equals("index") || (channel.equals("best") ? best.contains(id)
							: channel.equals(a.get("type").getAsString()));
					if (in && list.size() < 10 && done.add(id)) list.add(a);
				}
				return list(list);
			}
			case "BaiKeAppUpdateHandler":
				return withCode(update);
			case "LoginHandler":
				boolean known = users.put(openId, p) != null;
				return result(200, known ? "欢迎回来" : "登录成功");
			case "QueryCommentHandler": {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> c : comments) {
					if (c.get("targetId").equals(p.get("targetId")) && c.get("source").equals(p.get("source"))) list.add(c);
				}
				int from = Integer.parseInt(p.getOrDefault("from", "0"));
				int size = Integer.parseInt(p.getOrDefault("size", "100"));
				return list(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
			}
			case "QueryMyCommentHandler": {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> c : comments) {
					if (c.get("fromId").equals(openId) && c.get("source").equals(p.get("source"))) {
						Map<String, Object> m = new LinkedHashMap<>(c);
						m.put("title", titleOf(String.valueOf(c.get("targetId"))));
						list.add(m);
					}
				}
				return list(list);
			}
			case "QueryCommentSummaryHandler": {
				int n = 0;
				for (Map<String, Object> c : comments) {
					if (c.get("targetId").equals(p.get("targetId")) && c.get("source").equals(p.get("source"))) n++;
				}
				return Map.of("code", 200, "count", n);
			}
			case "InsertCommentHandler": {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("id", nextId++);
				for (String f : COMMENT_FIELDS) {
					String v = p.getOrDefault(f, "");
					c.put(f, NUMBERS.contains(f) ? Long.parseLong(v.isEmpty() || v.equals("null") ? "0" : v) : v);
				}
				if (openId != null) c.put("fromId", openId);
				c.put("createTime", System.currentTimeMillis());
				comments.add(c);
				String to = (String) c.get("toTargetId");
				for (Map<String, Object> o : comments) {
					if (!to.isEmpty() && !to.equals("0") && String.valueOf(o.get("id")).equals(to)) {
						addMsg((String) o.get("fromId"), c.get("fromLabel") + "回复了你: " + c.get("content"));
					}
				}
				return result(200, "ok");
			}
			case "FeedbackHandler":
				feedback.add(new Date() + " " + p.get("clientId") + " " + openId + ": " + p.get("content"));
				return result(200, "ok");
			case "QueryMsgHandler": {
				List<Object> list = new ArrayList<>();
				for (Msg m : msgs) {
					if (m.openId.equals(openId) && !m.fetched) {
						m.fetched = true;
						list.add(m);
					}
				}
				return list(list);
			}
			case "WordQueryHandler": {
				String[] w = words.get(p.getOrDefault("word", "").trim().toLowerCase());
				if (w == null) return result(404, "没有找到");
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("code", 200);
				r.put("word", w[0]);
				r.put("mean", w[1]);
				r.put("spell", w[2]);
				r.put("speakResourceUrl", "http://files.example/" + w[3]);
				return r;
			}
			case "ListenArticleHandler": {
				JsonObject a = listen(p.get("id"));
				return a == null ? result(404, "没有这篇文章") : withCode(a);
			}
			default:
				return result(404, "unknown handler " + h);
		}
	}

	private static JsonObject withCode(JsonObject o) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 200);
		o.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
		return r;
	}

	private JsonObject listen(String id) {
		for (JsonElement e : listens) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	private String titleOf(String targetId) {
		for (JsonObject a : articles) {
			if (a.get("id").getAsString().equals(targetId)) return a.get("title").getAsString();
		}
		JsonObject l = listen(targetId);
		return l == null ? "" : l.get("title").getAsString();
	}

	private void addMsg(String openId, String content) {
		Msg m = new Msg();
		m.openId = openId;
		m.id = nextId++;
		m.content = content;
		m.createTime = System.currentTimeMillis();
		msgs.add(m);
	}

	private Object upload(List<String[]> files) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", 200);
		for (String[] f : files) {
			String path = "/upload/" + nextId++ + "-" + f[0].replaceAll("[^A-Za-z0-9._-]", "_");
			uploads.put(path, f[1].getBytes(ISO_8859_1));
			r.put("file" + (r.size() - 1), "http://files.example" + path);
		}
		return r;
	}

	private static Map<String, Object> result(int code, String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", code);
		r.put("msg", msg);
		return r;
	}

	private static Map<String, Object> list(List<Object> datas) {
		Map<String, Object> r = result(200, "");
		r.put("datas", datas);
		return r;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Text parts go into p; file parts into files as {file name, bytes as ISO-8859-1 text}, in order. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<String[]> files) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
			String data = part.substring(h + 4, part.length() - 2);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				files.add(new String[] { file.group(1), data });
			} else if (name.find()) {
				p.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}
}
