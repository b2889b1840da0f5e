package com.obdera.frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.obdera.frame.activity.BaseApplication;

/**
 * The app's own facts for requests.
 */
public class AppUtil {

	/** The package and its version, e.g. "com.obdera.chinaacc.phone_1.0". */
	public static String getAppInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return context.getPackageName() + "_" + info.versionName;
		} catch (Exception e) {
			return context.getPackageName();
		}
	}

	/** Closes every open screen of the app (the one given too): the app exits. */
	public static void exitApp(Context context) {
		BaseApplication.getInstance().getActivityManager().finishAll();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
