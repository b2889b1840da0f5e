package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * The app's version and package facts.
 */
public class PhoneUtil {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/** The newer version's notice saved by the last update check; empty when there is none. */
	public static String getUpdateInfo(Context context) {
		return AppPreferences.getInstance().getString("update_info", "");
	}

	/** The key the servers know the app by: its package name. */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
