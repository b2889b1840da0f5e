package com.obdera.frame.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether one of the app's services runs.
 */
public class ServiceUtil {

	public static boolean isServiceRunning(String className, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
