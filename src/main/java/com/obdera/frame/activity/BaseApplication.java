package com.obdera.frame.activity;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's base Application: keeps the running instance for the classes that have no Context,
 * the one Volley request queue (requests tagged per screen) and the stack of open screens.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** The server domains the code compares against its literals. */
	public static String domain = "";
	public static String mailDomain = "";

	private RequestQueue requestQueue;
	private final ActivityManager activityManager = new ActivityManager();
	private String currentActivity;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	/** Queues a request under a tag (a null tag leaves it untagged). */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	public void cancelRequests(String tag) {
		if (tag != null && requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/** The screen in front, by name (the login screen sets it). */
	public void setCurrentActivity(String name) {
		currentActivity = name;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	/** The open screens, oldest first. */
	public static class ActivityManager {
		private final List<Activity> activities = new ArrayList<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		public void remove(Activity activity) {
			activities.remove(activity);
		}

		public void finishActivity(Activity activity) {
			activity.finish();
		}

		public void finishAll() {
			for (Activity activity : new ArrayList<Activity>(activities)) {
				activity.finish();
			}
		}

		public void finishActivity(Class<?> cls) {
			for (Activity activity : new ArrayList<Activity>(activities)) {
				if (activity.getClass() == cls) {
					activity.finish();
				}
			}
		}
	}
}
