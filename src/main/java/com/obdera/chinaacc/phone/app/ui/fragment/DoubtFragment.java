/*
 * Each refresh reads the current subject id again and passes it, with the empty text and the
 * "title" field name, to BaseListFragment's loadRemote.
 */
package com.obdera.chinaacc.phone.app.ui.fragment;

import java.util.HashMap;
import java.util.Map;

import com.obdera.chinaacc.phone.app.entity.PageExtra;

/**
 * The answered questions (答疑) of the current subject.
 */
public class DoubtFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subjectID", PageExtra.getSubjectId());
		loadRemote("COURSE_FAQ_LIST", params, "暂无答疑", "title");
	}
}
