/*
 * My-courses screen that hosts a CourseListFragment and a login button shown only while logged
 * out. Each resume, and each updateCourseInfo, requests the next begin times from the server with
 * a hashed pkey, and the answer is stored per subject through CourseDb. updateCourseInfo also
 * copies the chosen course's subject into PageExtra and sets its authorised and special-course
 * flags.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.service.CourseService;
import com.obdera.chinaacc.phone.app.ui.fragment.CourseListFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.CourseInfo;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的课程界面
 */
public class CourseActivity extends BaseTitleActivity {
	public static final Uri OBSERVER_URI = Uri.parse("content://observer/change");
	TextView loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.remove("Android:support:fragments");
		}

		// No back button here; the right title button is reused as the login button.
		leftButton().setVisibility(View.GONE);
		loginButton = rightButton();
		setTitle("我的课程");
		addFragment(new CourseListFragment());
		loginButton.setOnClickListener(new LoginClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the button reflects a login done on another screen.
		if (PageExtra.isLoggedIn()) {
			loginButton.setVisibility(View.GONE);
			loginButton.setText("");
		} else {
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText("登录");
		}
		// An empty subject ID is both hashed into pkey and sent as eduSubjectID.
		loadNextBeginTime("");
	}

	/**
	 * 更新课程信息
	 */
	public void updateCourseInfo(CourseInfo courseInfo, String activityID) {
		loadNextBeginTime(courseInfo.getSubjectId());
		PageExtra.setSubjectId(courseInfo.getSubjectId());
		PageExtra.setSubjectName(courseInfo.getSubjectName());
		PageExtra.setSubjectExtra(courseInfo.getSubjectExtra());
		// 增加如果是针对于课程已经登录的情况，更新课程是否是特殊课程的标记
		if (PageExtra.isLoggedIn()) {
            // That one caller ID skips the CourseService.checkAuthorized lookup and marks the
            // course authorised.
            if("tabclassroomClassList".equals(activityID)){
                PageExtra.setCourseAuthorized(true);
            }else {
                //是否授权
                PageExtra.setCourseAuthorized(CourseService.checkAuthorized(
                        courseInfo.getSubjectId(), PageExtra.getUid()));
            }

			String statusH = courseInfo.getStatus();
			if (TextUtils.isEmpty(statusH)) {
				PageExtra.setSpecialCourse(false);
			} else {
				int status_h = -1;
				try {
					// Status is trimmed and parsed; an unparseable value leaves -1, which counts
					// as not special, e.g. " 294 " gives 294 and special, "abc" gives -1.
					status_h = Integer.parseInt(statusH.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (status_h == 294) {
					PageExtra.setSpecialCourse(true);
				} else {
					PageExtra.setSpecialCourse(false);
				}
			}
		} else {
			// Logged out, both flags are cleared whatever the course status.
			PageExtra.setSpecialCourse(false);
			PageExtra.setCourseAuthorized(false);
		}
	}

	/**
	 * 按钮返回的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the superclass handling of the back key is
		// skipped here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取用户顺延走向
	 */
	public void loadNextBeginTime(String subjectID) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String timeStr = DateUtil.format(new Date());
		String version = PhoneUtil.getVersionName(context);
		// pkey hashes uid + subjectID + "1" + time + version + PERSONAL_KEY3 in that order, e.g.
		// uid 42 and subject 7 start the input with "4271"; the same timeStr is also sent as
		// "time".
		paramsMap.put(
				"pkey",
				HashUtil.hash(PageExtra.getUid() + subjectID
						+ "1"
						+ timeStr
						+ version
						+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")));
		paramsMap.put("time", timeStr);
		paramsMap.put("userID", PageExtra.getUid());
		paramsMap.put("eduSubjectID", subjectID);
		paramsMap.put("platformSource", "1");
		paramsMap.put("version", version);
		// Built from the "courseapi" property plus the
		// COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE path.
		String url = UrlUtil.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("courseapi")
						+ ConfigManager.getInstance().getProperties().getProperty(
								"COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"),
				paramsMap);

		Logger.log(tag, "get next begine time batch\n\turl:" + url);
		// Queued under this activity's tag, the same tag the listeners log with.
		StringRequest request = new StringRequest(url,
				new NextBeginTimeListener(this), new NextBeginTimeErrorListener(this));

		// 添加到请求队列
		BaseApplication.getInstance().addToRequestQueue(request, tag);

	}

	/** Opens the login screen. */
	static class LoginClickListener implements View.OnClickListener {
		private final CourseActivity activity;

		LoginClickListener(CourseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Started by class name, so renaming LoginActivity needs this string updated.
			activity.startActivity(new Intent().setClassName(activity, "com.obdera.chinaacc.phone.app.ui.LoginActivity"));
		}
	}

	/** Keeps the next-begin times of the answer ({"code":1,"list":[{"subjectID","nextBeginTime"}]}). */
	static class NextBeginTimeListener implements Response.Listener<String> {
		private final CourseActivity activity;

		NextBeginTimeListener(CourseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			try {
				// Entries are stored one by one, so those before a malformed entry are kept; a
				// JSON error then logs the whole response.
				JSONArray list = new JSONObject(response).getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					CourseDb.setNextBeginTime(item.getString("subjectID"), item.getString("nextBeginTime"));
				}
			} catch (JSONException e) {
				Logger.error(activity.tag, "next begin time: " + response);
			}
		}
	}

	static class NextBeginTimeErrorListener implements Response.ErrorListener {
		private final CourseActivity activity;

		NextBeginTimeErrorListener(CourseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request is only logged; nothing stored is changed.
			Logger.error(activity.tag, "next begin time: " + error);
		}
	}
}
