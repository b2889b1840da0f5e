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

	/** Downloads in several threads (off: one stream per lecture). */
	public static boolean isMultiThread() {
		return AppPreferences.getInstance().getBoolean("download_multi_thread", false);
	}

	/** Encode the download address before use (off: the builder's addresses are plain). */
	public static boolean isEncodeUrl() {
		return AppPreferences.getInstance().getBoolean("download_encode_url", false);
	}
}
