/*
 * Keeps messages to the teacher, chat uploads, hot events, news categories and news in static
 * in-memory stores, and every route goes through answer(), which throws IOException while down is
 * set. Messages and news take their ids from one shared counter. A teacher's answer() marks the
 * message unread until /user/chat/messages returns it. Uploads and events are addressed by their
 * list index, so the links that upload() and addEvent() hand out point at list positions that
 * reset() clears. reset() also clears down, but it leaves the id counter running.
 */
package com.obdera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The message servers' replacement: the user's messages to the teacher (with the answers the
 * teacher gives through {@link #answer}), the web chat page and its picture and voice uploads, the
 * hot events and the exam news. While {@link #down} is set every endpoint here fails.
 */
public class MessageBackend {

	/** One message to the teacher. */
	public static class Message {
		public String id;
		public String uid;
		public String content;
		public String time;
		public String answer;
		public String answerTime;
		public boolean read;
	}

	/** One uploaded chat file. */
	public static class Upload {
		public String sid;
		public String type;
		public String name;
		public byte[] data;
	}

	public static volatile boolean down;
	/** Events opened: user id, then the event's address. */
	public static final List<String[]> eventOpens = new CopyOnWriteArrayList<String[]>();

	private static final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private static final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();
	private static final List<String[]> events = new CopyOnWriteArrayList<String[]>();
	private static final List<String[]> categories = new CopyOnWriteArrayList<String[]>();
	private static final Map<String, String[]> news = new ConcurrentHashMap<String, String[]>();
	private static final AtomicInteger ids = new AtomicInteger();

	static void register(BackendServer server) {
		server.route("/user/chat/messages", r -> answer(MessageBackend::list, r));
		server.route("/user/chat/send", r -> answer(MessageBackend::send, r));
		server.route("/user/chat/unread", r -> answer(x -> "{\"code\":1,\"count\":" + unread(x.param("uid")).size() + "}", r));
		server.route("/user/chat/pic", r -> answer(x -> upload(x, "pic"), r));
		server.route("/user/chat/voice", r -> answer(x -> upload(x, "voice"), r));
		server.route("/user/chat/file", r -> answer(MessageBackend::file, r));
		server.route("/user/chat/web", r -> answer(MessageBackend::chatPage, r));
		server.route("/user/events/list", r -> answer(MessageBackend::eventList, r));
		server.route("/user/events/open", r -> answer(x -> {
			eventOpens.add(new String[] { x.param("uid"), x.param("url") });
			return "{\"code\":1}";
		}, r));
		server.route("/user/events/page", r -> answer(x -> eventPage(events.get(Integer.parseInt(x.param("id"))), x), r));
		server.route("/user/news/categories", r -> answer(MessageBackend::categoryList, r));
		server.route("/user/news/list", r -> answer(MessageBackend::newsList, r));
		server.route("/user/news/detail", r -> answer(MessageBackend::newsDetail, r));
	}

	/** Forgets all messages, uploads, events and news. */
	public static void reset() {
		down = false;
		messages.clear();
		uploads.clear();
		events.clear();
		eventOpens.clear();
		categories.clear();
		news.clear();
	}

	private static String answer(BackendServer.Route route, BackendServer.Request r) throws Exception {
		if (down) {
			throw new IOException("server down");
		}
		return route.answer(r);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The user leaves a message (as the app's send does). */
	public static Message leave(String uid, String content) {
		Message m = new Message();
		m.id = String.valueOf(ids.incrementAndGet());
		m.uid = uid;
		m.content = content;
		m.time = now();
		messages.add(m);
		return m;
	}

	/** The teacher answers the message; the answer stays unread until the app loads it. */
	public static void answer(String id, String text) {
		for (Message m : messages) {
			if (m.id.equals(id)) {
				m.answer = text;
				m.answerTime = now();
				m.read = false;
			}
		}
	}

	public static List<Message> messages(String uid) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.uid.equals(uid)) {
				list.add(m);
			}
		}
		return list;
	}

	private static List<Message> unread(String uid) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages(uid)) {
			if (m.answer != null && !m.read) {
				list.add(m);
			}
		}
		return list;
	}

	/** Type 100: the answers not read yet (now read); else page `page` of `size`, newest page first. */
	static String list(BackendServer.Request r) {
		List<Message> list;
		if ("100".equals(r.param("type"))) {
			list = unread(r.param("uid"));
			for (Message m : list) {
				m.read = true;
			}
		} else {
			List<Message> all = messages(r.param("uid"));
			Collections.reverse(all);
			int size = Integer.parseInt(r.param("size"));
			int from = Math.min(all.size(), Integer.parseInt(r.param("page")) * size);
			list = new ArrayList<Message>(all.subList(from, Math.min(all.size(), from + size)));
			Collections.reverse(list);
			for (Message m : list) {
				m.read |= m.answer != null;
			}
		}
		JsonArray array = new JsonArray();
		for (Message m : list) {
			array.add(json(m));
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 1);
		json.add("messages", array);
		return json.toString();
	}

	static String send(BackendServer.Request r) {
		if (r.param("uid").isEmpty() || r.param("content").trim().isEmpty()) {
			return "{\"code\":0,\"msg\":\"empty message\"}";
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 1);
		json.add("message", json(leave(r.param("uid"), r.param("content"))));
		return json.toString();
	}

	private static JsonObject json(Message m) {
		JsonObject json = new JsonObject();
		json.addProperty("id", m.id);
		json.addProperty("content", m.content);
		json.addProperty("time", m.time);
		if (m.answer != null) {
			json.addProperty("answer", m.answer);
			json.addProperty("answerTime", m.answerTime);
		}
		return json;
	}

	static String upload(BackendServer.Request r, String type) {
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) {
			return "{\"code\":0,\"msg\":\"no file\"}";
		}
		Upload u = new Upload();
		u.sid = r.param("sid");
		u.type = type;
		u.name = r.fileNames.get("file");
		u.data = file;
		uploads.add(u);
		return "{\"code\":1,\"url\":\"" + BackendServer.BASE + "/user/chat/file?n=" + (uploads.size() - 1) + "\"}";
	}

	public static List<Upload> uploads() {
		return uploads;
	}

	static String file(BackendServer.Request r) {
		Upload u = uploads.get(Integer.parseInt(r.param("n")));
		r.contentType = "pic".equals(u.type) ? "image/jpeg" : "audio/amr";
		r.body = u.data;
		return "";
	}

	/** The web chat: the session's pictures (a tap shows one large) and voice notes, and a button for the app's bridge. */
	static String chatPage(BackendServer.Request r) {
		StringBuilder body = new StringBuilder("<div id=\"list\">");
		for (int i = 0; i < uploads.size(); i++) {
			String src = BackendServer.BASE + "/user/chat/file?n=" + i;
			if (uploads.get(i).sid.equals(r.param("sid"))) {
				body.append("pic".equals(uploads.get(i).type) ? "<img onclick=\"app.bigImg(this.src)\"" : "<audio controls")
						.append(" src=\"").append(src).append("\"/>");
			}
		}
		body.append("</div><button onclick=\"app.openImg()\">图片</button>")
				.append("<script>function appCallback(type, path) { var e = document.createElement(type == 'pic' ? 'img' : 'audio');"
						+ " e.src = path; document.getElementById('list').appendChild(e); }</script>");
		return AppBackend.page(r, "在线客服", body.toString());
	}

	/** A hot event, listed newest first; its page is served here. */
	public static String addEvent(String name, String time) {
		events.add(new String[] { name, time });
		return BackendServer.BASE + "/user/events/page?id=" + (events.size() - 1);
	}

	static String eventPage(String[] event, BackendServer.Request r) {
		return AppBackend.page(r, event[0], event[1]);
	}

	static String eventList(BackendServer.Request r) {
		JsonArray array = new JsonArray();
		for (int i = events.size() - 1; i >= 0; i--) {
			JsonObject item = new JsonObject();
			item.addProperty("name", events.get(i)[0]);
			item.addProperty("time", events.get(i)[1]);
			item.addProperty("url", BackendServer.BASE + "/user/events/page?id=" + i);
			array.add(item);
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 1);
		json.add("events", array);
		return json.toString();
	}

	/** A news category the users' exams have. */
	public static void addCategory(String id, String name) {
		categories.add(new String[] { id, name });
	}

	/** A news item of the category; returns its id. */
	public static String addNews(String categoryId, String title, String content) {
		String id = String.valueOf(ids.incrementAndGet());
		news.put(id, new String[] { categoryId, title, content, now() });
		return id;
	}

	static String categoryList(BackendServer.Request r) {
		JsonArray array = new JsonArray();
		for (String[] c : categories) {
			JsonObject item = new JsonObject();
			item.addProperty("id", c[0]);
			item.addProperty("name", c[1]);
			array.add(item);
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 1);
		json.add("infos", array);
		return json.toString();
	}

	static String newsList(BackendServer.Request r) {
		List<String> list = new ArrayList<String>(news.keySet());
		list.sort((a, b) -> Integer.parseInt(b) - Integer.parseInt(a));
		JsonArray array = new JsonArray();
		for (String id : list) {
			String[] n = news.get(id);
			if (n[0].equals(r.param("categoryId"))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", id);
				item.addProperty("title", n[1]);
				item.addProperty("time", n[3]);
				array.add(item);
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 1);
		json.add("news", array);
		return json.toString();
	}

	static String newsDetail(BackendServer.Request r) {
		String[] n = news.get(r.param("id"));
		if (n == null) {
			return "{\"code\":0,\"msg\":\"no such news\"}";
		}
		JsonObject json = new JsonObject();
		json.addProperty("code", 1);
		json.addProperty("title", n[1]);
		json.addProperty("content", n[2]);
		return json.toString();
	}
}
