package com.obdera.chinaacc.phone.app.config;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * The app's own download and plugin settings, kept in AppPreferences, and the signed-in user's ids.
 */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	public static AppConfig getInstance() {
		return instance;
	}

	/** The folder the downloads go to; empty until the user picks one. */
	public String getSavePath() {
		return AppPreferences.getInstance().getString("save_path", "");
	}

	public void setSavePath(String path) {
		AppPreferences.getInstance().putString("save_path", path);
	}

	public void setPluginDownloading(boolean downloading) {
		AppPreferences.getInstance().putBoolean("plugin_downloading", downloading);
	}

	public void setPluginDownloadRequired(boolean required) {
		AppPreferences.getInstance().putBoolean("plugin_download_required", required);
	}

	/** The signed-in user's id (the session's). */
	public static String getUid() {
		return PageExtra.getUid();
	}

	/** The signed-in user's session id. */
	public static String getSid() {
		return PageExtra.getSid();
	}

	/** The signed-in user's name. */
	public static String getUserName() {
		return AppPreferences.getInstance().getString("user_name", "");
	}
}
