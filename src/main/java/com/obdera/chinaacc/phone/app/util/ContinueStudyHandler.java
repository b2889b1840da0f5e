package com.obdera.chinaacc.phone.app.util;

import android.app.Activity;
import android.content.Intent;

/**
 * On leaving a lecture opened from "continue study": the app's start screen comes back to the front
 * (its course list refreshed).
 */
public class ContinueStudyHandler {

	public interface Callback {
		void onResult(boolean refreshData);
	}

	public static void handle(Activity activity, String siteCourseId, Callback callback) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		callback.onResult(true);
	}
}
