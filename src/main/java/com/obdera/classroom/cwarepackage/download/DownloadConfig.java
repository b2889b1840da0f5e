package com.obdera.classroom.cwarepackage.download;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * The courseware downloads' switches.
 */
public class DownloadConfig {

	private static boolean checkEnabled = true;

	public static void setCheckEnabled(boolean enabled) {
		checkEnabled = enabled;
	}

	public static boolean isCheckEnabled() {
		return checkEnabled;
	}

	/** Download only over Wi-Fi (on by default). */
	public static boolean isWifiOnly() {
		return AppPreferences.getInstance().getBoolean("download_wifi_only", true);
	}

	public static void setWifiOnly(boolean wifiOnly) {
		AppPreferences.getInstance().putBoolean("download_wifi_only", wifiOnly);
	}
}
