package com.obdera.frame.common;

/**
 * The current time as the servers' records take it (milliseconds, as text).
 */
public class TimeProvider {

	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}
}
