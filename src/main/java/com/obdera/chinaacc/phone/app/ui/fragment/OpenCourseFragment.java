package com.obdera.chinaacc.phone.app.ui.fragment;

import java.util.HashMap;
import java.util.Map;

import com.obdera.chinaacc.phone.app.entity.PageExtra;

/**
 * The opening dates of the classes of the current subject (联报班开课).
 */
public class OpenCourseFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subjectID", PageExtra.getSubjectId());
		loadRemote("COURSE_OPEN_LIST", params, "暂无开课信息", "cwareName", "openTime");
	}
}
