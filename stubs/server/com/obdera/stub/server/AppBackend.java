package com.obdera.stub.server;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app servers' replacement: the endpoints the app's screens call.
 */
public class AppBackend {

	/** Feedback received: content, phone, version. */
	public static final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
	/** Network-check log entries received (their "data"), only those with a valid signature. */
	public static final List<String> networkLogs = new CopyOnWriteArrayList<String>();
	/** Log files uploaded: file name, then content. */
	public static final List<String[]> logUploads = new CopyOnWriteArrayList<String[]>();

	static void register(BackendServer server) {
		// the two servers the network check times
		server.route("/course", r -> "course server");
		server.route("/member", r -> "member server");
		server.route("/member/mobile/api/log.shtm", r -> {
			String expected = md5("1" + r.param("time") + r.param("data") + setting("PERSONAL_KEY"));
			if (!expected.equals(r.param("pkey")) || !"1".equals(r.param("platformSource"))) {
				return "{\"code\":0,\"msg\":\"bad key\"}";
			}
			networkLogs.add(r.param("data"));
			return "{\"code\":1}";
		});
		server.route("/mobile/feedback", r -> {
			if (r.param("content").trim().isEmpty()) {
				return "{\"code\":0,\"msg\":\"empty content\"}";
			}
			Map<String, String> feedback = new HashMap<String, String>();
			for (String key : new String[] { "content", "phone", "version" }) {
				feedback.put(key, r.param(key));
			}
			feedbacks.add(feedback);
			return "{\"code\":1,\"id\":" + feedbacks.size() + "}";
		});
		server.route("/mobile/uploadLog", r -> {
			byte[] file = r.files.get("file");
			if (file == null) {
				return "{\"code\":0,\"msg\":\"no file\"}";
			}
			logUploads.add(new String[] { r.fileNames.get("file"), new String(file, StandardCharsets.UTF_8) });
			return "{\"code\":1}";
		});
		server.route("/page/protocol.html", r -> page(r, "会计移动课堂用户使用协议", "使用本应用即表示您同意本协议。"));
		server.route("/page/flow.html", r -> page(r, "使用流程", "选择课程，下载课件，随时学习。"));
		server.route("/page/share.html", r -> page(r, "会计移动课堂", "随时随地学会计。"));
	}

	static String page(BackendServer.Request r, String title, String body) {
		r.contentType = "text/html; charset=utf-8";
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body
				+ "</p></body></html>";
	}

	/** A key from the app's settings file (the server shares the app's signing key). */
	static String setting(String key) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/config.properties")) {
			properties.load(in);
		}
		return properties.getProperty(key);
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
