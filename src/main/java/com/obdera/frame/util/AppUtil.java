package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;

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
}
