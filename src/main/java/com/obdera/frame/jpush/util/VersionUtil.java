package com.obdera.frame.jpush.util;

import android.content.Context;

/** The app's version code, for the push tags. */
public class VersionUtil {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
