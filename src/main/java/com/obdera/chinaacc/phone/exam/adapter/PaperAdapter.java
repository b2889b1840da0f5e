package com.obdera.chinaacc.phone.exam.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.exam.entity.ExamCenter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.ui.ExamActivity;
import com.obdera.chinaacc.phone.exam.ui.PaperActivity;

import java.util.ArrayList;

/**
 * The paper rows: name, questions and those not yet done, the last score. A tap starts the paper
 * (cmd 0) for a result (request code: the row), so the row refreshes on return.
 */
public class PaperAdapter extends PaperRows {

	private final PaperActivity activity;
	private final ExamCenter center;

	public PaperAdapter(PaperActivity activity, ArrayList<ExamPaper> papers, ExamCenter center) {
		super(activity, papers);
		this.activity = activity;
		this.center = center;
	}

	@Override
	String count(ExamPaper paper) {
		return "共" + paper.getQuestionCount() + "题，未做" + paper.getUndoneCount() + "题";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ExamActivity.class);
				intent.putExtra("center", center);
				intent.putExtra("paper", papers.get(position));
				intent.putExtra("cmd", 0);
				activity.startActivityForResult(intent, position);
			}
		});
		return view;
	}
}
