package com.obdera.frame.util;

import java.util.Locale;

/**
 * Play times as text.
 */
public class TimeFormatUtil {

	/** 75 gives "01:15", 3675 gives "01:01:15". */
	public static String formatSeconds(int seconds) {
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
