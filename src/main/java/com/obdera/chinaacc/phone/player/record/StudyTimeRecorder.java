package com.obdera.chinaacc.phone.player.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last position (ms) the user reached in each lecture, per user and course ware.
 */
public class StudyTimeRecorder {

	private final SharedPreferences prefs;
	private final String prefix;

	public StudyTimeRecorder(Context context, String uid, String cwareId, String subjectId) {
		prefs = context.getSharedPreferences("study_time", Context.MODE_PRIVATE);
		prefix = uid + "_" + subjectId + "_" + cwareId + "_";
	}

	public void savePosition(String videoId, int position) {
		prefs.edit().putInt(prefix + videoId, position).apply();
	}

	public int getPosition(String videoId) {
		return prefs.getInt(prefix + videoId, 0);
	}
}
