package com.obdera.chinaacc.phone.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.data.AppConfig;
import com.obdera.chinaacc.phone.app.service.CourseService;
import com.obdera.chinaacc.phone.app.ui.fragment.CourseListFragment;
import com.obdera.chinaacc.phone.course.entity.CourseInfo;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;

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

		getExtraView().setVisibility(View.GONE);
		loginButton = getRightButton();
		setTitle("我的课程");
		CourseListFragment fragment = new CourseListFragment();
		setContentFragment(fragment);
		loginButton.setOnClickListener(new LoginClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.isLoggedIn()) {
			loginButton.setVisibility(View.GONE);
			loginButton.setText("");
		} else {
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText("登录");
		}
		// Called on every resume with an empty subject ID, which is also used in the pkey hash.
		loadNextBeginTime("");
	}

	/**
	 * 更新课程信息
	 */
	public void updateCourseInfo(CourseInfo courseInfo, String activityID) {
		// The next-begin-time request goes out before AppConfig is updated with this course's
		// subject.
		loadNextBeginTime(courseInfo.getSubjectId());
		AppConfig.setSubjectId(courseInfo.getSubjectId());
		AppConfig.setSubjectName(courseInfo.getSubjectName());
		AppConfig.setSubjectExtra(courseInfo.getSubjectExtra());
		// 增加如果是针对于课程已经登录的情况，更新课程是否是特殊课程的标记
		if (AppConfig.isLoggedIn()) {
            // Courses opened from "tabclassroomClassList" count as authorized without the
            // CourseService check.
            if("tabclassroomClassList".equals(activityID)){
                AppConfig.setCourseAuthorized(true);
            }else {
                //是否授权
                AppConfig.setCourseAuthorized(CourseService.checkAuthorized(
                        courseInfo.getSubjectId(), AppConfig.getUserId()));
            }

			String statusH = courseInfo.getStatus();
			if (TextUtils.isEmpty(statusH)) {
				AppConfig.setSpecialCourse(false);
			} else {
				// An unparsable status keeps -1, so only a status of exactly 294 marks a special
				// course. An empty status clears the flag.
				int status_h = -1;
				try {
					status_h = Integer.parseInt(statusH.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (status_h == 294) {
					AppConfig.setSpecialCourse(true);
				} else {
					AppConfig.setSpecialCourse(false);
				}
			}
		} else {
			// When logged out, both the special and authorized flags are always cleared.
			AppConfig.setSpecialCourse(false);
			AppConfig.setCourseAuthorized(false);
		}
	}

	/**
	 * 按钮返回的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled without calling super, so the base onKeyDown is skipped
		// for it.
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
		// The hash input order here is userId, subjectID, "1", time, version and PERSONAL_KEY3. It
		// differs from the device-list pkey, and the time must equal the "time" parameter.
		paramsMap.put(
				"pkey",
				HashUtil.hash(AppConfig.getUserId() + subjectID
						+ "1"
						+ timeStr
						+ version
						+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")));
		paramsMap.put("time", timeStr);
		paramsMap.put("userID", AppConfig.getUserId());
		paramsMap.put("eduSubjectID", subjectID);
		paramsMap.put("platformSource", "1");
		paramsMap.put("version", version);
		String url = UrlUtil.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("courseapi")
						+ ConfigManager.getInstance().getProperties().getProperty(
								"COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"),
				paramsMap);

		Logger.d(tag, "get next begine time batch\n\turl:" + url);
		com.android.volley.toolbox.v request = new com.android.volley.toolbox.v(url,
				new NextBeginTimeListener(this), new NextBeginTimeErrorListener(this));

		// 添加到请求队列
		BaseApplication.getInstance().addToRequestQueue(request, tag);

	}

}
