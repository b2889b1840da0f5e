package com.obdera.chinaacc.phone.app.ui.fragment;

import java.util.HashMap;
import java.util.Map;

import com.obdera.chinaacc.phone.app.entity.PageExtra;

/**
 * The question bank of the current subject: its papers and their question counts.
 */
public class QuestionBankFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subjectID", PageExtra.getSubjectId());
		loadRemote("COURSE_QUESTION_BANK", params, "暂无题库", "paperName", "questionCount");
	}
}
