package com.obdera.stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.ui.activity.MainScene;
import com.obdera.webcast.ui.activity.StartActivity;
import com.obdera.webcast.ui.activity.Welcome;
import com.obdera.webcast.ui.websocket.WebSocketServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The start command (README "Start"): starts the backend replacement, launches the live-class entry
 * StartActivity under Robolectric with the intent a host app gives it, enters a room from the portal
 * page and prints what the screens show. Also the steps the webcast tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		WebcastBackend.addCourse("zb_kj2026", "初级会计实务 直播课", "王老师", "第一章 会计概述");
		StartActivity start = launch("student01", "sid-0001", "chinaacc");
		System.out.println("== StartActivity\n" + screen(start));
		String url = shadowOf((WebView) start.findViewById(R.id.living_web)).getLastLoadedUrl();
		System.out.println("WebView loads: " + url);
		System.out.println("portal page: " + fetch(url).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " "));

		System.out.println("== the user taps the first room of the portal page");
		Intent welcomeIntent = enterRoom(start, "zb_kj2026");
		System.out.println("started: " + welcomeIntent.getComponent().getClassName() + " loginTime=" + welcomeIntent.getStringExtra("loginTime"));
		startSocketService();
		Welcome welcome = Robolectric.buildActivity(Welcome.class, welcomeIntent).setup().get();
		ProgressBar bar = welcome.findViewById(R.id.id_loading);
		Intent[] next = new Intent[1];
		int[] shown = { -1 };
		idleUntil(() -> {
			if (bar.getProgress() != shown[0]) {
				shown[0] = bar.getProgress();
				System.out.println("== Welcome\n" + screen(welcome));
			}
			next[0] = shadowOf(welcome).getNextStartedActivity();
			return next[0] != null || welcome.isFinishing();
		}, 15000);
		if (next[0] == null) {
			System.out.println("Welcome finished with result " + shadowOf(welcome).getResultCode());
			return;
		}
		System.out.println("started: " + next[0].getComponent().getClassName());
		Activity scene = Robolectric.buildActivity(MainScene.class, next[0]).setup().get();
		idleUntil(() -> false, 2000);
		System.out.println("== MainScene\n" + screen(scene));
	}

	/** Starts StartActivity as a host app does, with the user's name, session id and domain. */
	public static StartActivity launch(String uname, String sid, String domain) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, StartActivity.class).putExtra("uname", uname).putExtra("sid", sid)
				.putExtra("domain", domain);
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/**
	 * Enters the course's room as the user: the portal, the socket service and Welcome's steps. Returns the
	 * intent Welcome starts the classroom with.
	 */
	public static Intent classroomIntent(String user, String courseCode) throws Exception {
		Intent welcomeIntent = enterRoom(launch(user, "sid-" + user, "chinaacc"), courseCode);
		startSocketService();
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class, welcomeIntent).setup();
		Intent[] next = new Intent[1];
		if (!idleUntil(() -> (next[0] = shadowOf(welcome.get()).getNextStartedActivity()) != null, 15000)) {
			throw new AssertionError("Welcome opened no classroom");
		}
		welcome.pause().stop();
		return next[0];
	}

	/** Starts the socket service the way StartActivity asks for it (Robolectric only records startService). */
	public static ServiceController<WebSocketServer> startSocketService() {
		return Robolectric.buildService(WebSocketServer.class).create();
	}

	/**
	 * Plays the portal page's link for the course (Robolectric's WebView runs no JavaScript): calls
	 * setUserInfo with the page's arguments, returns the activity StartActivity started, or null.
	 */
	public static Intent enterRoom(StartActivity start, String courseCode) throws Exception {
		String url = shadowOf((WebView) start.findViewById(R.id.living_web)).getLastLoadedUrl();
		for (String[] a : portalCalls(url)) {
			if (a[6].equals(courseCode)) {
				start.setUserInfo(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
				return shadowOf(start).getNextStartedActivity();
			}
		}
		throw new AssertionError("no room " + courseCode + " on the portal page");
	}

	/** The arguments of each setUserInfo(...) call on the page. */
	public static List<String[]> portalCalls(String url) throws Exception {
		List<String[]> calls = new ArrayList<String[]>();
		Matcher m = Pattern.compile("setUserInfo\\(([^)]*)\\)").matcher(fetch(url));
		while (m.find()) {
			String[] args = m.group(1).split(",");
			for (int i = 0; i < args.length; i++) {
				args[i] = args[i].substring(1, args[i].length() - 1).replace("\\'", "'").replace("\\\\", "\\");
			}
			calls.add(args);
		}
		return calls;
	}

	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Idles the main looper (where the HTTP and socket answers arrive) until the condition holds. */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The texts the activity's views show, one line each. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		dump(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ProgressBar) {
			out.append("  [ProgressBar] ").append(((ProgressBar) view).getProgress()).append('%').append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
