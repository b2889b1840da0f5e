/*
 * Builds the "my courses" panel from a layout: a header with the current subject name and a
 * MyCourseList below it. Selecting a course rewrites the header through the list's select
 * callback. The menu button opens a SideMenuView that receives this panel, so the side menu's
 * refresh item can call reload. The constructor ends with reload, so the panel loads once when it
 * is built.
 */
package com.obdera.chinaacc.phone.course.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.course.ui.HomeMainActivity;

/**
 * "我的课程": the current course on top and the user's courses below; the menu button opens the
 * side menu.
 */
public class CourseMenuView {

	private final HomeMainActivity activity;
	private final View view;
	private final TextView currentText;
	private final MyCourseList courseList;

	public CourseMenuView(final HomeMainActivity activity) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.home_course_menu, null);
		currentText = (TextView) view.findViewById(R.id.course_current);
		courseList = new MyCourseList(activity, (ListView) view.findViewById(R.id.course_list),
				(TextView) view.findViewById(R.id.course_empty));
		// Only the header changes on selection; the course list itself is not reloaded.
		courseList.setOnSelect(new Runnable() {
			@Override
			public void run() {
				showCurrent();
			}
		});
		view.findViewById(R.id.course_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setSideMenu(new SideMenuView(activity, CourseMenuView.this));
			}
		});
		reload();
	}

	public View getView() {
		return view;
	}

	public void reload() {
		showCurrent();
		courseList.load();
	}

	private void showCurrent() {
		String name = PageExtra.getSubjectName();
		// An empty subject name means no course is chosen yet, so the placeholder string is shown
		// instead.
		currentText.setText("".equals(name) ? activity.getString(R.string.course_none_selected) : name);
	}
}
