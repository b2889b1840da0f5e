package com.obdera.frame.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** True for null and for text of spaces only. */
	public static boolean isBlank(String s) {
		return isEmpty(s);
	}

	public static boolean isNotNull(String s) {
		return isNotEmpty(s) && !"null".equals(s);
	}
}
