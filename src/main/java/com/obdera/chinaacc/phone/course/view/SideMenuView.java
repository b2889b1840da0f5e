/*
 * Inflates the side menu and adds it to the activity's content layout as soon as it is built. The
 * refresh item reloads the given course menu, the choose item opens MajorActivity, and both remove
 * the menu through close.
 */
package com.obdera.chinaacc.phone.course.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.MajorActivity;
import com.obdera.chinaacc.phone.course.ui.HomeMainActivity;

/**
 * The side menu over "我的课程": refresh the courses or open the course selection centre.
 */
public class SideMenuView {

	private final HomeMainActivity activity;
	private final View view;

	public SideMenuView(final HomeMainActivity activity, final CourseMenuView menu) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.home_side_menu, null);
		view.findViewById(R.id.side_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload runs before close, so the course menu refetches while the side menu goes
				// away.
				menu.reload();
				close();
			}
		});
		view.findViewById(R.id.side_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is removed before the new screen starts, so it is already gone on
				// return.
				close();
				activity.startActivity(new Intent(activity, MajorActivity.class));
			}
		});
		activity.contentLayout.addView(view);
	}

	public View getView() {
		return view;
	}

	public void close() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// After the view leaves its parent, null is handed to the activity's setSideMenu.
		activity.setSideMenu(null);
	}
}
