package com.obdera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The classroom servers' replacement (MainScene, ChatFragment, DocFragment): the stream-line list (FMS
 * config XML), the question search, voice/video and image upload, and the files they serve (uploads,
 * document pages). Questions and documents are put in by a test's own call.
 */
public class ClassroomBackend {

	/** A teacher's question as the question search returns it. */
	public static class Question {
		public String id, courseCode, teacherId, label, problem;
		public int type;
		public String[] options, answers;
		public long updateTime;
	}

	/** One upload: "file" (voice/video, with its type tag) or "image". */
	public static class Upload {
		public String kind, name, type, path;
		public int size;
	}

	private static final String FILES = "/live/files/";
	private static final Map<String, Question> questions = new ConcurrentHashMap<String, Question>();
	private static final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();
	private static final AtomicInteger ids = new AtomicInteger(500);
	private static BackendServer server;

	static void register(BackendServer backend) {
		server = backend;
		backend.route("/live/fmsConfig.xml", ClassroomBackend::fmsConfig);
		backend.route("/live/question/questionSearch.shtm", ClassroomBackend::questionSearch);
		backend.route("/live/upload/file.shtm", ClassroomBackend::uploadFile);
		backend.route("/live/upload/image.shtm", ClassroomBackend::uploadImage);
	}

	/** The stream lines: one per socket-server host the room may use. */
	static String fmsConfig(BackendServer.Request r) {
		r.contentType = "text/xml; charset=utf-8";
		String host = WebcastBackend.socket().host();
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><fms>"
				+ "<line name=\"电信\" server=\"rtmp://" + host + "/live\"/>"
				+ "<line name=\"联通\" server=\"rtmp://" + host + "/live2\"/></fms>";
	}

	/** The teacher puts a question; the room is then told "askquestion" with id_updateTime. */
	public static Question addQuestion(String courseCode, int type, String problem, String[] options, String[] answers) {
		Question q = new Question();
		q.id = String.valueOf(ids.incrementAndGet());
		q.courseCode = courseCode;
		q.teacherId = "t" + courseCode;
		q.label = "随堂测验";
		q.type = type;
		q.problem = problem;
		q.options = options;
		q.answers = answers;
		q.updateTime = System.currentTimeMillis();
		questions.put(q.id, q);
		return q;
	}

	static String questionSearch(BackendServer.Request r) {
		Question q = questions.get(r.param("_id"));
		JsonObject json = new JsonObject();
		if (q == null || !String.valueOf(q.updateTime).equals(r.param("updateTime"))) {
			json.addProperty("state", 0);
			return json.toString();
		}
		JsonObject item = new JsonObject();
		item.addProperty("_id", q.id);
		item.add("answer", array(q.answers));
		item.addProperty("lable", q.label);
		item.addProperty("courseCode", q.courseCode);
		item.add("opt", array(q.options));
		item.addProperty("problem", q.problem);
		item.addProperty("teacherId", q.teacherId);
		item.addProperty("type", q.type);
		JsonArray list = new JsonArray();
		list.add(item);
		json.addProperty("state", 1);
		json.add("questions", list);
		return json.toString();
	}

	private static JsonArray array(String[] values) {
		JsonArray array = new JsonArray();
		for (String v : values) {
			array.add(v);
		}
		return array;
	}

	/** Voice (type 2) or video (type 1) file, signed with md5(csid+username+type); answers {"path"}. */
	static String uploadFile(BackendServer.Request r) {
		String csid = r.param("csid"), user = r.param("username"), type = r.param("type");
		byte[] file = r.files.get("file");
		JsonObject json = new JsonObject();
		if (file == null || !WebcastBackend.md5(csid + user + type, 16).equals(r.param("key"))) {
			json.addProperty("error", file == null ? "file" : "key");
			return json.toString();
		}
		String path = csid + "/" + ids.incrementAndGet() + (type.equals("1") ? ".mp4" : ".m4a");
		serve(path, file, type.equals("1") ? "video/mp4" : "audio/mp4");
		uploads.add(upload("file", user, type, path, file.length));
		json.addProperty("path", path);
		return json.toString();
	}

	/** An image with its name and display size; answers "fullPath,thumbPath", or "null" without a file. */
	static String uploadImage(BackendServer.Request r) {
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0 || r.param("imagename").isEmpty()) {
			return "null";
		}
		String base = "img/" + ids.incrementAndGet();
		serve(base + ".jpg", file, "image/jpeg");
		serve(base + "_s.jpg", file, "image/jpeg");
		uploads.add(upload("image", r.param("imagename"), r.param("imageWidth") + "x" + r.param("imageHeight"),
				base + ".jpg", file.length));
		return base + ".jpg," + base + "_s.jpg";
	}

	private static Upload upload(String kind, String name, String type, String path, int size) {
		Upload u = new Upload();
		u.kind = kind;
		u.name = name;
		u.type = type;
		u.path = path;
		u.size = size;
		return u;
	}

	public static List<Upload> uploads() {
		return uploads;
	}

	/**
	 * A document of the given pages (plain pictures with the page number), served where the app looks
	 * for it: {base}/{n}.jpg under the "mobile" and "upload" folders. Returns the "upload" address the
	 * teacher's console sends; it ends with "_" + pages as the app reads the page count.
	 */
	public static String addDocument(String name, int pages) throws IOException {
		String dir = name + "_" + pages;
		for (int n = 1; n <= pages; n++) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 320, 240);
			g.setColor(Color.BLACK);
			g.drawString(name + " " + n, 20, 40);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			for (String folder : new String[] { "mobile/", "upload/" }) {
				route("/live/" + folder + dir + "/" + n + ".jpg", out.toByteArray(), "image/jpeg");
			}
		}
		return BackendServer.BASE + "/live/upload/" + dir;
	}

	private static void serve(String path, byte[] bytes, String type) {
		route(FILES + path, bytes, type);
	}

	private static void route(String path, byte[] bytes, String type) {
		server.route(path, r -> {
			r.contentType = type;
			r.body = bytes;
			return "";
		});
	}
}
