package com.obdera.chinaacc.phone.faq.daytest;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;

/** A tapped option (the list's first row is the stem): chosen or unchosen. */
class OptionClickListener implements AdapterView.OnItemClickListener {

	private final DayTestInfo activity;

	OptionClickListener(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.toggleSelection(activity.optionAdapter, (ExamQuestion) parent.getTag(), position - 1);
	}
}
