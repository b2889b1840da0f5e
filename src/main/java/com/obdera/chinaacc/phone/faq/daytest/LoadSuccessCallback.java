package com.obdera.chinaacc.phone.faq.daytest;

import com.android.volley.Response;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;

/** A subject's question of the day arrived: it goes on its card (the subject is its paper). */
class LoadSuccessCallback implements Response.Listener<ExamQuestion> {

	private final DayTestMain activity;

	LoadSuccessCallback(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ExamQuestion question) {
		for (int i = 0; i < activity.indicatorItems.size() && i < activity.questions.size(); i++) {
			if (activity.indicatorItems.get(i).getId().equals(question.getPaperId())) {
				activity.questions.set(i, question);
			}
		}
		if (activity.coverAdapter != null) {
			activity.coverAdapter.notifyDataSetChanged();
		}
	}
}
