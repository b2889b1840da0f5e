package com.obdera.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtil {

	/** "yyyy-MM-dd HH:mm:ss", the time the servers' signatures use. */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/** Now, in milliseconds, as text. */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Whether more than the given days have passed since the time (milliseconds; 0 = never). */
	public static boolean isExpired(int days, long time) {
		return System.currentTimeMillis() - time > days * 24L * 60 * 60 * 1000;
	}
}
