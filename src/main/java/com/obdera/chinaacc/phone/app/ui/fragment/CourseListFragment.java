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

/**
 * The courses of a major (argument "major"; without it the user's major, all when none is set),
 * marked when bought. In My courses a course is taken through CourseActivity.updateCourseInfo and
 * opens its course home; in the trial lessons it opens its classes; elsewhere it goes back to the
 * caller as the "course" extra.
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
		if (activity instanceof CourseActivity) {
			((CourseActivity) activity).updateCourseInfo(info, "tabclassroomCourseList");
			startActivity(new Intent(activity, CwareActivity.class));
		} else if (activity instanceof AuditionActivity) {
			PageExtra.setSubjectId(info.getSubjectId());
			PageExtra.setSubjectName(info.getSubjectName());
			startActivity(new Intent(activity, CwareNewActivity.class));
		} else {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("course", info));
			activity.finish();
		}
	}
}
