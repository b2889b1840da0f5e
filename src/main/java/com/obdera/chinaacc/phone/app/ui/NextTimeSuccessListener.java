/*
 * Parses the next-begin-time answer for the home screen and sets its currentCourse and button
 * label together.
 */
package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;
import com.obdera.chinaacc.phone.course.entity.Course;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The next-begin-time answer ({"code":1,"list":[{"subjectID","nextBeginTime"[,"cwareID","videoID",
 * "cwID","cwareName","cwareUrl"]}]}): the first subject with a lecture studied last becomes the
 * course to continue ("继续学习"); with none the button starts learning ("开始学习").
 */
class NextTimeSuccessListener implements Response.Listener<String> {

	private final HomeActivity activity;

	NextTimeSuccessListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONArray list = new JSONObject(response).getJSONArray("list");
			Course course = null;
			// The loop ends at the first entry whose videoID is non-empty; optString gives "" when
			// the key is absent, so entries without it are skipped.
			for (int i = 0; i < list.length() && course == null; i++) {
				JSONObject item = list.getJSONObject(i);
				if (!item.optString("videoID").isEmpty()) {
					course = new Course(item.getString("subjectID"), item.getString("cwareID"), item.getString("cwID"),
							item.getString("cwareName"), item.getString("cwareUrl"), item.getString("videoID"));
				}
			}
			// An empty list, or one with no entry that has a video, leaves course null.
			activity.currentCourse = course;
			activity.pageLeftTextView.setText(course != null ? "继续学习" : "开始学习");
		} catch (JSONException e) {
			// A missing list, or a missing course field on the chosen entry, lands here and leaves
			// the previous course and label untouched.
			Logger.error("HomeActivity", "next begin time: " + response);
		}
	}
}
