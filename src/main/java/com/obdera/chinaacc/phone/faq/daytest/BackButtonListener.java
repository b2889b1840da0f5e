/*
 * Closes the daily-practice screen with finish(), setting no result for whatever started it.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import android.view.View;

/** Back: leaves the daily practice. */
class BackButtonListener implements View.OnClickListener {

	private final DayTestMain activity;

	BackButtonListener(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
