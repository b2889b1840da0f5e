package com.obdera.chinaacc.phone.app.ui.fragment;

import java.util.HashMap;
import java.util.Map;

import com.obdera.chinaacc.phone.app.entity.PageExtra;

/**
 * The user's study record of the current subject: each lecture studied and when.
 */
public class RecordFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subjectID", PageExtra.getSubjectId());
		loadRemote("COURSE_STUDY_RECORD", params, "暂无学习记录", "videoName", "studyTime");
	}
}
