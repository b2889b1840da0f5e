package com.obdera.chinaacc.phone.app.config;

import android.content.Context;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.frame.config.ConfigManager;

/**
 * The app's own download and plugin settings, kept in AppPreferences.
 */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	public static AppConfig getInstance() {
		return instance;
	}

	/** Opens the stored settings for code that runs without a screen (the alarm service). */
	public static void init(Context context) {
		AppPreferences.getInstance();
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

	/** A value kept from one step of a flow to the next: the uid the password-reset SMS answer named. */
	public static void setStoredValue(String value) {
		AppPreferences.getInstance().putString("stored_value", value);
	}

	/** The uid a step works on: the stored value while a password reset runs, else the session's. */
	public static String getUid() {
		String stored = AppPreferences.getInstance().getString("stored_value", "");
		return stored.equals("") ? PageExtra.getUid() : stored;
	}

	/** Whether this is the free edition (setting "freeApp"): subjects in place of the question bank. */
	public boolean isFreeApp() {
		return Boolean.parseBoolean(ConfigManager.getInstance().getProperties().getProperty("freeApp"));
	}

	/** The session (PageExtra) under the player's names. */
	public static boolean isLoggedIn() {
		return PageExtra.isLoggedIn();
	}

	public static String getSessionId() {
		return PageExtra.getSid();
	}

	public static String getMajorId() {
		return PageExtra.getMid();
	}

	/** The app's release channel (setting "channel"). */
	public static String getChannel() {
		return ConfigManager.getInstance().getProperties().getProperty("channel", "");
	}
}
