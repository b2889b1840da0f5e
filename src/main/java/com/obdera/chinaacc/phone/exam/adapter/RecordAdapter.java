package com.obdera.chinaacc.phone.exam.adapter;

import com.obdera.chinaacc.phone.exam.entity.ExamCenter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.ui.RecordPaperActivity;

import java.util.ArrayList;

/** The answered papers: name, last score and when it was handed in. */
public class RecordAdapter extends PaperRows {

	public RecordAdapter(RecordPaperActivity activity, ArrayList<ExamPaper> papers, ExamCenter center) {
		super(activity, papers);
	}

	@Override
	String count(ExamPaper paper) {
		return "共" + paper.getQuestionCount() + "题";
	}
}
