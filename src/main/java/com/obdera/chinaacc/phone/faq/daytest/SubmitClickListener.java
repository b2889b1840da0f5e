package com.obdera.chinaacc.phone.faq.daytest;

import android.view.View;

/** The submit button: sends the chosen answer. */
class SubmitClickListener implements View.OnClickListener {

	private final DayTestInfo activity;

	SubmitClickListener(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitAnswer();
	}
}
