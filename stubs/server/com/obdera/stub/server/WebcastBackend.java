package com.obdera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live-class servers' replacement: the portal page, purchase check, room info, socket-server
 * allocation, login key, user init, online users and course info the webcast module calls; rooms and
 * users are in {@link LiveSocketServer}. Purchases are "not bought" until a test calls {@link #markBought}.
 */
public class WebcastBackend {

	/** The keys the app signs with (the app's own placeholders, kept). */
	static final String SECRET_KEY = "YOUR_SECRET_KEY";
	static final String SALT = "SIGN_SALT_PLACEHOLDER";

	/** A course and its room. */
	public static class Course {
		public String code, roomName, teacherName, intro, teacherImgUrl = "";
		public int roomId, roomMode = 3, shutUpTag = 1;
		public String docId = "", docUrl = "", docName = "", docPage = "";
	}

	private static final Map<String, Course> courses = new TreeMap<String, Course>();
	private static final Map<String, Integer> accounts = new ConcurrentHashMap<String, Integer>();
	private static final Set<String> bought = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> purchaseAnswers = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger ids = new AtomicInteger(1000);
	private static LiveSocketServer socket;

	static void register(BackendServer server) {
		socket = LiveSocketServer.launch();
		server.route("/live/portal.shtm", WebcastBackend::portal);
		server.route("/live/checkBuy.shtm", WebcastBackend::checkBuy);
		server.route("/live/roomInfo.shtm", WebcastBackend::roomInfo);
		server.route("/live/loginKey.shtm", WebcastBackend::loginKey);
		server.route("/live/courseInfo.shtm", WebcastBackend::courseInfo);
		server.route("/live/api/socketServer.shtm", WebcastBackend::socketServer);
		server.route("/live/api/addUser.shtm", WebcastBackend::userInit);
		server.route("/live/api/onlineUserList.shtm", WebcastBackend::onlineUsers);
		ClassroomBackend.register(server);
	}

	public static LiveSocketServer socket() {
		return socket;
	}

	/** Adds a course with its room (codes starting "zb_" are free rooms). */
	public static synchronized Course addCourse(String code, String roomName, String teacherName, String intro) {
		Course course = new Course();
		course.code = code;
		course.roomName = roomName;
		course.teacherName = teacherName;
		course.intro = intro;
		course.roomId = ids.incrementAndGet();
		courses.put(code, course);
		return course;
	}

	/** The user bought the course (the only way a purchase becomes true). */
	public static void markBought(String userName, String courseCode) {
		bought.add(userId(userName) + "|" + courseCode);
	}

	/** What the purchase check last answered for this user and course, or null if never asked. */
	public static String purchaseAnswer(String userName, String courseCode) {
		return purchaseAnswers.get(userId(userName) + "|" + courseCode);
	}

	public static String userId(String userName) {
		return String.valueOf(accounts.computeIfAbsent(userName, name -> ids.incrementAndGet()));
	}

	private static synchronized Course roomById(String roomId) {
		for (Course course : courses.values()) {
			if (String.valueOf(course.roomId).equals(roomId)) {
				return course;
			}
		}
		return null;
	}

	private static boolean mayEnter(String userId, String courseCode) {
		return courseCode.startsWith("zb_") || bought.contains(userId + "|" + courseCode);
	}

	/** The portal page: the user's rooms, each entered through the app's StartActivity.setUserInfo. */
	static String portal(BackendServer.Request r) {
		r.contentType = "text/html; charset=utf-8";
		String userName = r.param("userName"), domain = r.param("domain");
		String key = md5(userName + r.param("sid") + domain + SECRET_KEY + r.param("t"), 16);
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的直播</title></head><body>");
		if (!key.equals(r.param("key"))) {
			return page.append("<p>登录信息无效，请重新登录</p></body></html>").toString();
		}
		String userId = userId(userName), loginTime = String.valueOf(System.currentTimeMillis());
		page.append("<ul>");
		synchronized (WebcastBackend.class) {
			for (Course course : courses.values()) {
				String sign = md5(userId + domain + loginTime + userName + SECRET_KEY + course.code, 16);
				page.append("<li><a href=\"#\" onclick=\"window.StartActivity.setUserInfo(")
						.append(js(userId)).append(',').append(js(userName)).append(',').append(js(domain)).append(',')
						.append(js(userName)).append(',').append(js(loginTime)).append(',').append(js(sign)).append(',')
						.append(js(course.code)).append(")\">").append(course.roomName).append("</a></li>");
			}
		}
		return page.append("</ul></body></html>").toString();
	}

	private static String js(String text) {
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;") + "'";
	}

	/** "1" bought, "0" not bought, "-1" a wrong key. */
	static String checkBuy(BackendServer.Request r) {
		String code = r.param("coursecode"), userId = r.param("userID");
		String answer;
		if (!md5(code + r.param("t") + userId + SALT, 16).equals(r.param("key"))) {
			answer = "-1";
		} else {
			answer = bought.contains(userId + "|" + code) ? "1" : "0";
		}
		purchaseAnswers.put(userId + "|" + code, answer);
		return answer;
	}

	static synchronized String roomInfo(BackendServer.Request r) {
		String code = r.param("coursecode"), userId = r.param("userId");
		Course course = courses.get(code);
		JsonObject json = new JsonObject();
		String key = md5(userId + r.param("username") + code + r.param("t") + SALT, 16);
		if (course == null || !key.equals(r.param("key")) || !mayEnter(userId, code)) {
			json.addProperty("rtn", 0);
			return json.toString();
		}
		json.addProperty("rtn", 1);
		json.addProperty("classRest", "1");
		json.addProperty("roommode", String.valueOf(course.roomMode));
		json.addProperty("roomid", course.roomId);
		json.addProperty("stuHasSpeak", "1");
		json.addProperty("shutuptag", String.valueOf(course.shutUpTag));
		return json.toString();
	}

	static String socketServer(BackendServer.Request r) {
		JsonObject server = new JsonObject();
		server.addProperty("serverroot", socket.host());
		server.addProperty("wsport", String.valueOf(socket.getPort()));
		JsonObject json = new JsonObject();
		json.add("errorstring", server);
		return json.toString();
	}

	static String loginKey(BackendServer.Request r) {
		String userName = r.param("userName"), roomId = r.param("roomID"), t = r.param("t");
		String key = md5(userName + r.param("userType") + r.param("act") + roomId + r.param("sid") + SALT + t, 32);
		JsonObject json = new JsonObject();
		if (!key.equals(r.param("key")) || roomById(roomId) == null) {
			json.addProperty("error", "key");
			return json.toString();
		}
		json.addProperty("t", t);
		json.addProperty("key", LiveSocketServer.loginKey(userName, roomId, t));
		return json.toString();
	}

	/** The room's document and video stream for a user entering it. */
	static String userInit(BackendServer.Request r) {
		Course course = roomById(r.param("csid"));
		JsonObject json = new JsonObject();
		if (course == null) {
			json.addProperty("ret", 0);
			return json.toString();
		}
		JsonObject init = new JsonObject();
		init.addProperty("documentbookid", course.docId);
		init.addProperty("documentbookurl", course.docUrl);
		init.addProperty("documentdocname", course.docName);
		init.addProperty("documentcurnum", course.docPage);
		init.addProperty("videofmsres", "rtmp://" + socket.host() + "/live/srs_" + course.roomId);
		json.addProperty("ret", 1);
		json.add("errorstring", init);
		return json.toString();
	}

	static String onlineUsers(BackendServer.Request r) {
		JsonArray list = new JsonArray();
		for (LiveSocketServer.Member member : socket.users(r.param("csid"))) {
			JsonObject user = new JsonObject();
			user.addProperty("usertype", member.userType);
			user.addProperty("username", member.userName);
			user.addProperty("clientid", member.clientId);
			list.add(user);
		}
		JsonObject json = new JsonObject();
		json.addProperty("ret", 1);
		json.addProperty("onlinenum", list.size());
		json.add("errorstring", list);
		return json.toString();
	}

	static synchronized String courseInfo(BackendServer.Request r) {
		Course course = courses.get(r.param("coursecode"));
		JsonObject json = new JsonObject();
		json.addProperty("code", course == null ? "0" : "1");
		if (course != null) {
			json.addProperty("teacherName", course.teacherName);
			json.addProperty("intro", course.intro);
			json.addProperty("roomName", course.roomName);
			json.addProperty("teacherImgUrl", course.teacherImgUrl);
		}
		return json.toString();
	}

	/** MD5 hex, 32 characters or the middle 16. */
	static String md5(String text, int len) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return len == 16 ? hex.substring(8, 24) : hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
