package com.obdera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lecture player's servers' replacement (stand-in for the course media and study servers,
 * which cannot be had):
 * - /player/media/{cwareId}/{videoId}.mp4: the lecture's media, a short silent WAV (one second of
 *   8 kHz mono audio) MediaPlayer can be given;
 * - /player/points?cwareId=&videoId=: the lecture's point times, as a test put them in ({@link #addPoint});
 * - /course/cware/{cwareId}/paper/{videoId}.html and .json: the lecture notes, the parts a test put in
 *   ({@link #addPart}), and their time table (part i is div "p" + i);
 * - /player/courseInfo?deviceId=&cwId=: code 1;
 * - /player/studyRecord (form field records, a JSON list): keeps the uploaded study records.
 */
public class PlayerBackend {

	/** The study records uploaded so far, each as the app sent it. */
	public static final List<JsonObject> studyRecords = new CopyOnWriteArrayList<JsonObject>();
	/** Per lecture (videoId): its point times and its notes' parts, each a second and a text. */
	private static final Map<String, List<Object[]>> points = new ConcurrentHashMap<String, List<Object[]>>();
	private static final Map<String, List<Object[]>> parts = new ConcurrentHashMap<String, List<Object[]>>();

	/** Puts in a point time of a lecture: at the second, an exercise with the question. */
	public static void addPoint(String videoId, int second, String question) {
		content(points, videoId).add(new Object[] { second, question });
	}

	/** Puts in the next part of a lecture's notes, read from the second on. */
	public static void addPart(String videoId, int second, String text) {
		content(parts, videoId).add(new Object[] { second, text });
	}

	/** Forgets all lectures' point times and notes. */
	public static void clear() {
		points.clear();
		parts.clear();
	}

	private static List<Object[]> content(Map<String, List<Object[]>> map, String videoId) {
		return map.computeIfAbsent(videoId, k -> new CopyOnWriteArrayList<Object[]>());
	}

	static void register(BackendServer server) {
		server.context("/player/media/", PlayerBackend::media);
		server.context("/course/cware/", PlayerBackend::paper);
		server.route("/player/points", r -> {
			JsonArray list = new JsonArray();
			for (Object[] p : content(points, r.param("videoId"))) {
				JsonObject point = new JsonObject();
				point.addProperty("time", (Integer) p[0]);
				point.addProperty("question", (String) p[1]);
				list.add(point);
			}
			return list.toString();
		});
		server.route("/player/courseInfo", r -> "{\"code\":1}");
		server.route("/player/studyRecord", r -> {
			for (JsonElement e : JsonParser.parseString(r.param("records")).getAsJsonArray()) {
				studyRecords.add(e.getAsJsonObject());
			}
			return "{\"code\":1}";
		});
	}

	/** One second of silence as a 16-bit 8 kHz mono WAV. */
	static byte[] silentWav() throws IOException {
		int samples = 8000, data = samples * 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		writeLittleEndian(out, 36 + data, 4);
		out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		writeLittleEndian(out, 16, 4);
		writeLittleEndian(out, 1, 2);
		writeLittleEndian(out, 1, 2);
		writeLittleEndian(out, samples, 4);
		writeLittleEndian(out, samples * 2, 4);
		writeLittleEndian(out, 2, 2);
		writeLittleEndian(out, 16, 2);
		out.write("data".getBytes(StandardCharsets.US_ASCII));
		writeLittleEndian(out, data, 4);
		out.write(new byte[data]);
		return out.toByteArray();
	}

	private static void writeLittleEndian(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i) & 0xff);
		}
	}

	private static void media(HttpExchange exchange) throws IOException {
		send(exchange, "audio/wav", silentWav());
	}

	private static void paper(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		List<Object[]> notes = content(parts, path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
		if (!path.contains("/paper/")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		} else if (path.endsWith(".json")) {
			JsonArray list = new JsonArray();
			for (int i = 0; i < notes.size(); i++) {
				JsonObject part = new JsonObject();
				part.addProperty("time", (Integer) notes.get(i)[0]);
				part.addProperty("div", "p" + i);
				list.add(part);
			}
			send(exchange, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			StringBuilder html = new StringBuilder("<html><body>");
			for (int i = 0; i < notes.size(); i++) {
				html.append("<div id='p").append(i).append("'>").append(notes.get(i)[1]).append("</div>");
			}
			send(exchange, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
