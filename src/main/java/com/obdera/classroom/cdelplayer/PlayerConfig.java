package com.obdera.classroom.cdelplayer;

/**
 * The player's switches.
 */
public class PlayerConfig {

	private static boolean checkEnabled = true;

	/** Off turns the player's checks off (the settings screen's hidden feature). */
	public static void setCheckEnabled(boolean enabled) {
		checkEnabled = enabled;
	}

	public static boolean isCheckEnabled() {
		return checkEnabled;
	}
}
