package com.obdera.chinaacc.phone.app.config;

import android.content.Context;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.frame.config.ConfigManager;

/**
 * The app's own settings (downloads, plugins, do-not-disturb, the device-history key), kept in
 * AppPreferences.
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

	/** The current course: the subject the user chose (kept by PageExtra). */
	public static String getCourseId() {
		return PageExtra.getSubjectId();
	}

	public static String getCourseName() {
		return PageExtra.getSubjectName();
	}

	public void setPluginDownloadRequired(boolean required) {
		AppPreferences.getInstance().putBoolean("plugin_download_required", required);
	}

	/** A value kept from one step of a flow to the next: the uid the password-reset SMS answer named. */
	public static void setStoredValue(String value) {
		AppPreferences.getInstance().putString("stored_value", value);
	}

	/** The uid a step works on: the session's, or while no one is logged in the stored value of a password reset. */
	public static String getUid() {
		String stored = AppPreferences.getInstance().getString("stored_value", "");
		return PageExtra.isLoggedIn() || stored.equals("") ? PageExtra.getUid() : stored;
	}

	/** The coupon pop-up's page for the user. */
	public String getDiscountUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("DISCOUNT_URL") + "?uid=" + PageExtra.getUid();
	}

	/** "1" while the coupon pop-up is on (the DISCOUNT_FLAG setting). */
	public String getDiscountFlag() {
		return ConfigManager.getInstance().getProperties().getProperty("DISCOUNT_FLAG", "0");
	}

	public boolean isNoDisturbOn() {
		return AppPreferences.getInstance().getBoolean("no_disturb", false);
	}

	public void setNoDisturbOn(boolean on) {
		AppPreferences.getInstance().putBoolean("no_disturb", on);
	}

	/** The per-user do-not-disturb flag (防打扰 of the user's own messages). */
	public boolean isFjdrOn(String uid) {
		return AppPreferences.getInstance().getBoolean("fjdr_" + uid, false);
	}

	public void setFjdrOn(String uid, boolean on) {
		AppPreferences.getInstance().putBoolean("fjdr_" + uid, on);
	}

	/** Study reminders (学霸提醒). */
	public boolean isXbbOn() {
		return AppPreferences.getInstance().getBoolean("xbb", true);
	}

	public void setXbbOn(boolean on) {
		AppPreferences.getInstance().putBoolean("xbb", on);
	}

	/** The time and the key the last device-history answer gave; empty before the first. */
	public String getHistoryDeviceTime() {
		return AppPreferences.getInstance().getString("history_device_time", "");
	}

	public String getHistoryDeviceKey() {
		return AppPreferences.getInstance().getString("history_device_key", "");
	}

	public void setHistoryDevice(String time, String key) {
		AppPreferences.getInstance().putString("history_device_time", time);
		AppPreferences.getInstance().putString("history_device_key", key);
	}

	/** Whether this is the free edition (setting "freeApp"): subjects in place of the question bank. */
	public boolean isFreeApp() {
		return Boolean.parseBoolean(ConfigManager.getInstance().getProperties().getProperty("freeApp"));
	}

	/** The session (kept by PageExtra) and the logged-in user's name and phone. */
	public static boolean isLogin() {
		return PageExtra.isLoggedIn();
	}

	public static void setLoginFlag(boolean loggedIn) {
		PageExtra.setLoggedIn(loggedIn);
	}

	public static void setUid(String uid) {
		PageExtra.setUid(uid);
	}

	public static void setSid(String sid) {
		PageExtra.setSid(sid);
	}

	public static String getUserName() {
		return PageExtra.getUserName();
	}

	public static void setUserName(String name) {
		PageExtra.setUserName(name);
	}

	public static void setPhone(String phone) {
		AppPreferences.getInstance().putString("user_phone", phone);
	}

	public static void setAutoLogin(boolean autoLogin) {
		AppPreferences.getInstance().putBoolean("auto_login", autoLogin);
	}

	public static String getSid() {
		return PageExtra.getSid();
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
