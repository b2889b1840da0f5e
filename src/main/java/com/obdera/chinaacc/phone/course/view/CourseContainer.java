package com.obdera.chinaacc.phone.course.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The frame the home tab puts its guest or member content in.
 */
public class CourseContainer {

	private final LinearLayout group;

	public CourseContainer(Context context) {
		group = new LinearLayout(context);
		group.setOrientation(LinearLayout.VERTICAL);
	}

	/** Content of an earlier login state is still in it. */
	public boolean needsReset() {
		return group.getChildCount() > 0;
	}

	public void reset() {
		group.removeAllViews();
	}

	public View getView() {
		return group;
	}

	public ViewGroup getContentGroup() {
		return group;
	}
}
