package com.obdera.chinaacc.phone.course.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.ui.HomeMainActivity;

/**
 * Shown over the course tab once after the start or a login: the user picks the course to study
 * from the courses the server lists; picking one or closing hides it.
 */
public class CoursePopupView {

	private final HomeMainActivity activity;
	private final View view;
	private final MyCourseList courseList;

	public CoursePopupView(HomeMainActivity activity) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.home_course_popup, null);
		courseList = new MyCourseList(activity, (ListView) view.findViewById(R.id.course_list),
				(TextView) view.findViewById(R.id.course_empty));
		courseList.setOnSelect(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
		view.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		activity.contentLayout.addView(view);
		courseList.load();
	}

	public void setActive(boolean active) {
		view.setVisibility(active ? View.VISIBLE : View.GONE);
	}

	public void refresh() {
		courseList.load();
	}

	public void close() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		activity.setCoursePopup(null);
	}
}
