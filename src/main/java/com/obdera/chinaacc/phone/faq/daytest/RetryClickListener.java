package com.obdera.chinaacc.phone.faq.daytest;

import android.view.View;

/** "刷新" on the error view: the subjects and the card's question are fetched again. */
class RetryClickListener implements View.OnClickListener {

	private final DayTestMain activity;

	RetryClickListener(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refreshPosition(activity.selectedPosition);
	}
}
