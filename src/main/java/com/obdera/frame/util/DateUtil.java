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
}
