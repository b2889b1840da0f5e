package com.obdera.chinaacc.phone.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.ui.fragment.CourseListFragment;
import com.obdera.frame.util.StringUtil;

/**
 * Course selection: the courses of the major given as the int extra "Major_Id" (all for 0); the
 * chosen course goes back to the caller as the "course" extra.
 */
public class ChooseSubjectAndCourseActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选课中心");
		int majorId = getIntent().getIntExtra("Major_Id", 0);
		Bundle args = new Bundle();
		args.putSerializable("major", new InfoItem(majorId == 0 ? "" : String.valueOf(majorId), null));
		CourseListFragment fragment = new CourseListFragment();
		fragment.setArguments(args);
		addFragment(fragment);
	}

	/** Opens the selection for a major id (none when empty). */
	public static void open(Context context, String majorId) {
		context.startActivity(new Intent(context, ChooseSubjectAndCourseActivity.class).putExtra("Major_Id",
				StringUtil.isEmpty(majorId) ? 0 : Integer.parseInt(majorId)));
	}
}
