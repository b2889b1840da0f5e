package com.obdera.chinaacc.phone.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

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

	public void setSession(String session) {
		putString("session", session);
	}

	public String getSession() {
		return getString("session", "");
	}
}
