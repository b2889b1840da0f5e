package com.obdera.frame.task;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * Throttle for fetches that are cached locally: a key is due again once the given number of days
 * has passed since it was last due.
 */
public class FrameTask {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** True (and the key marked now) when the key was never fetched or its days have passed. */
	public static boolean isConcurrency(int days, String key) {
		long now = System.currentTimeMillis();
		long last = Long.parseLong(AppPreferences.getInstance().getString("frametask-" + key, "0"));
		if (now - last < days * DAY) {
			return false;
		}
		AppPreferences.getInstance().putString("frametask-" + key, String.valueOf(now));
		return true;
	}
}
