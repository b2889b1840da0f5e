package com.obdera.chinaacc.phone.app.ui.clock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "保存" on the repeat page: returns the ticked days as repeat text to the setting page (tag "1").
 */
class SaveWeekListener implements View.OnClickListener {

	private final PersonalClockWeekActivity activity;

	SaveWeekListener(PersonalClockWeekActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("tag", "1");
		intent.putExtra("result", activity.describeRepeat());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
