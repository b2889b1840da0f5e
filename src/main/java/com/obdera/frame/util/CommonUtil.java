package com.obdera.frame.util;

/**
 * Input checks.
 */
public class CommonUtil {

	/** A mainland mobile number: 11 digits, starting 13 to 19. */
	public static boolean isPhoneNumber(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}
}
