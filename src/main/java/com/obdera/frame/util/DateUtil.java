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

	/** "yyyy-MM-dd", a day as the servers name it. */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** A "yyyy-MM-dd" day as shown: "M月d日"; text of another form is shown as it is. */
	public static String toShowDate(String day) {
		try {
			return new SimpleDateFormat("M月d日", Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
		} catch (Exception e) {
			return day;
		}
	}

	/** Whether more than the given days have passed since the time (milliseconds; 0 = never). */
	public static boolean isExpired(int days, long time) {
		return System.currentTimeMillis() - time > days * 24L * 60 * 60 * 1000;
	}
}
