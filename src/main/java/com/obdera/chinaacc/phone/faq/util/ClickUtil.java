package com.obdera.chinaacc.phone.faq.util;

/** Drops a tap that comes within half a second of the last one. */
public class ClickUtil {

	private static long lastClick = 0;

	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClick < 500;
		lastClick = now;
		return fast;
	}
}
