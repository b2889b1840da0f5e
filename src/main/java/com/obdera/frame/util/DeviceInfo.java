package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The tag saved with the run statistics: the app's version name.
 */
public class DeviceInfo {

	public static String getRunTag(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
