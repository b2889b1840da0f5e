package com.obdera.chinaacc.phone.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.frame.activity.BaseApplication;

/**
 * The app's stored settings and session state (one SharedPreferences file).
 */
public class AppPreferences {

	private static AppPreferences instance;
	private final SharedPreferences prefs;
	private final Context owner;

	private AppPreferences(Context context) {
		owner = context;
		prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	/** The running application's preferences (a new application, as each test starts, gets its own). */
	public static synchronized AppPreferences getInstance() {
		if (instance == null || instance.owner != BaseApplication.getInstance()) {
			instance = new AppPreferences(BaseApplication.getInstance());
		}
		return instance;
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setLoggedOut(boolean loggedOut) {
		putBoolean("logged_out", loggedOut);
	}

	/** A user must log in (again) when none is given or the last one logged out. */
	public boolean needLogin(String uid) {
		return uid == null || uid.length() == 0 || getBoolean("logged_out", true);
	}

	/** The server's state of a user's account, "0" when it must log in again ("1" until told). */
	public String getUserState(String uid) {
		return getString("user_state_" + uid, "1");
	}

	public void setSession(String session) {
		putString("session", session);
	}

	public String getSession() {
		return getString("session", "");
	}

	/** When the user last logged in (the login screen stores it), per user. */
	public void saveLoginTime(String uid, String time) {
		putString("login_time_" + uid, time);
	}

	public String getLoginTime(String uid) {
		return getString("login_time_" + uid, "");
	}

	/** The current user's login time. */
	public String getLoginTime() {
		return getLoginTime(PageExtra.getUid());
	}

	public void saveRegisterTime(String uid, String time) {
		putString("register_time_" + uid, time);
	}

	public String getRegisterTime(String uid) {
		return getString("register_time_" + uid, "");
	}

	/** The key the server gave at login; signed requests of the user hash it. */
	public void setLoginKey(String key) {
		putString("login_key", key);
	}

	public String getLoginKey() {
		return getString("login_key", "");
	}

	/** The message setting "receive push messages". */
	public boolean isPushEnabled() {
		return getBoolean("inform_push", true);
	}

	public void setVipLevel(String uid, String level) {
		putString("vip_level_" + uid, level);
	}

	public String getVipLevel(String uid) {
		return getString("vip_level_" + uid, "");
	}

	public void setCareExamClicked(boolean clicked) {
		putBoolean("care_exam_clicked", clicked);
	}

	/** The player's settings. */
	public boolean isSystemPlayer() {
		return getBoolean("system_player", false);
	}

	/** -1: the plugin picks the pixel format. */
	public int getPixelFormat() {
		return Integer.parseInt(getString("pixel_format", "-1"));
	}

	public float getPlaySpeed() {
		return Float.parseFloat(getString("play_speed", "1.0"));
	}

	/** 0: a transparent layer over the player toggles the controller on a tap. */
	public int getOverlayMode() {
		return Integer.parseInt(getString("overlay_mode", "0"));
	}

	public boolean isAutoNext() {
		return getBoolean("auto_next", true);
	}

	public boolean isPointTimeEnabled() {
		return getBoolean("point_time", true);
	}

	public void setNeedInstallVitamio(boolean need) {
		putBoolean("need_install_vitamio", need);
	}

	public void setAddonDownloading(boolean downloading) {
		putBoolean("plugin_downloading", downloading);
	}
}
