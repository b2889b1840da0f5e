package com.obdera.frame.util;

/**
 * Tells a second back press soon after the first: such a press closes a screen that would
 * otherwise step back through its page history.
 */
public class BackKeyUtil {

	private static final long INTERVAL = 800;
	private static long lastPress;

	public static synchronized boolean shouldFinish() {
		long now = System.currentTimeMillis();
		boolean quick = now - lastPress < INTERVAL;
		lastPress = quick ? 0 : now;
		return quick;
	}
}
