package com.obdera.chinaacc.phone.app.ui;

import com.obdera.frame.config.ConfigManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network check: times a request to the portal (course) and member servers, sends the result
 * to the log server, and hands the screen what = 1 when the log was taken, 0 otherwise.
 */
class LogThread extends Thread {

	private final NetWorkActivity activity;

	LogThread(NetWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.portal = probe(ConfigManager.getInstance().getProperties().getProperty("courseapi"));
		activity.member = probe(ConfigManager.getInstance().getProperties().getProperty("memberapi"));
		boolean logged = "正常".equals(activity.member.split(" ")[0])
				&& get(activity.buildLogUrl()) == 200;
		activity.handler.sendEmptyMessage(logged ? 1 : 0);
	}

	/** "正常 <ms>ms" when the server answers, else "无法连接". */
	private static String probe(String url) {
		long start = System.currentTimeMillis();
		return get(url) > 0 ? "正常 " + (System.currentTimeMillis() - start) + "ms" : "无法连接";
	}

	private static int get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code;
		} catch (Exception e) {
			return -1;
		}
	}
}
