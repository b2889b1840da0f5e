package com.obdera.chinaacc.phone.faq.daytest;

import android.content.Intent;
import android.view.View;

/** Back from a question: the daily practice screen shows the same card again (result 1). */
class BackClickListener implements View.OnClickListener {

	private final DayTestInfo activity;

	BackClickListener(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(1, new Intent().putExtra("position", activity.getIntent().getIntExtra("position", 0)));
		activity.finish();
	}
}
