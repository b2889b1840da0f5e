package com.obdera.frame.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

	/** The id's digits ("v101_2" gives "1012"), as the servers take ids. */
	public static String parseId(String id) {
		return id == null ? "" : id.replaceAll("\\D", "");
	}

	/** The address with its path parts URL-encoded (spaces, non-ASCII). */
	public static String encodeUrl(String url) {
		StringBuilder out = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > 127 || c == ' ') {
				try {
					out.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					out.append(c);
				}
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
