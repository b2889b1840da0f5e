package com.obdera.chinaacc.phone.app.ui.fragment;

import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.service.CourseService;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.course.entity.CourseWare;

/**
 * The course wares (classes) of the current subject; a course ware opens its lectures, each marked
 * free, or to be bought unless the user is authorised for the subject.
 */
public class ClassFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		loadStore(SyncType.Cware, RequestType.Query_Cware, "subjectID", PageExtra.getSubjectId(), "暂无课程");
	}

	@Override
	protected String label(Object row) {
		if (row instanceof CourseWare) {
			return ((CourseWare) row).getClassTitle() + "  共" + ((CourseWare) row).getClassNum() + "讲";
		}
		CourseVideo video = (CourseVideo) row;
		if ("1".equals(video.getFree())) {
			return video.getVideoName() + "  免费试听";
		}
		return video.getVideoName()
				+ (CourseService.checkAuthorized(PageExtra.getSubjectId(), PageExtra.getUid()) ? "" : "  需购买");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object row = rows.get(position);
		if (row instanceof CourseWare) {
			loadStore(SyncType.Video, RequestType.Query_Video, "cwareID", ((CourseWare) row).getCwareId(), "暂无讲座");
		}
	}
}
