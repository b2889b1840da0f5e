package com.obdera.lib.codec;

/**
 * JavaScript's escape/unescape: letters, digits and @*_+-./ stay, other characters below 256
 * become %XX and the rest %uXXXX, so text is safe inside a quoted string of a javascript: URL.
 */
public class EscapeUtil {

	private static final String SAFE = "@*_+-./";

	public static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length() * 3);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && (Character.isLetterOrDigit(c) || SAFE.indexOf(c) >= 0)) {
				out.append(c);
			} else if (c < 256) {
				out.append(String.format("%%%02X", (int) c));
			} else {
				out.append(String.format("%%u%04X", (int) c));
			}
		}
		return out.toString();
	}

	public static String unescape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '%' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && i + 2 < text.length()) {
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}
}
