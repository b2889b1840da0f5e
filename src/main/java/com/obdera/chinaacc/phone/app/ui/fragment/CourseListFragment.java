package com.obdera.chinaacc.phone.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.ui.AuditionActivity;
import com.obdera.chinaacc.phone.app.ui.CourseActivity;
import com.obdera.chinaacc.phone.app.ui.CwareActivity;
import com.obdera.chinaacc.phone.app.ui.CwareNewActivity;
import com.obdera.chinaacc.phone.course.entity.CourseInfo;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;

/**
 * The courses of a major (argument "major"; without it the user's major, all when none is set),
 * marked when bought. In the course selection the chosen course goes back to the caller as the
 * "course" extra; elsewhere it becomes the current subject (in My courses through
 * CourseActivity.updateCourseInfo) and opens its classes (trial lessons) or its course home.
 */
public class CourseListFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		InfoItem major = getArguments() == null ? null : (InfoItem) getArguments().getSerializable("major");
		loadStore(SyncType.Course, RequestType.Query_Course, "majorID", major != null ? major.getId() : PageExtra.getMid(),
				"暂无课程");
	}

	@Override
	protected String label(Object row) {
		CourseInfo info = (CourseInfo) row;
		return info.getSubjectName() + (info.isBought() ? "  已购买" : "");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CourseInfo info = (CourseInfo) rows.get(position);
		Activity activity = getActivity();
		if (activity instanceof ChooseSubjectAndCourseActivity) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("course", info));
			activity.finish();
			return;
		}
		if (activity instanceof CourseActivity) {
			((CourseActivity) activity).updateCourseInfo(info, "tabclassroomCourseList");
		} else {
			PageExtra.setSubjectId(info.getSubjectId());
			PageExtra.setSubjectName(info.getSubjectName());
		}
		startActivity(new Intent(activity, activity instanceof AuditionActivity ? CwareNewActivity.class : CwareActivity.class));
	}
}
