package com.obdera.chinaacc.phone.app.ui.clock;

import android.content.Intent;
import android.view.View;

/**
 * "添加" on the alarm list: opens the setting page for a new alarm (empty clockPosition).
 */
class AddClickListener implements View.OnClickListener {

	private final PersonalClockActivity activity;

	AddClickListener(PersonalClockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PersonalClockSettingActivity.class);
		intent.putExtra("clockPosition", "");
		activity.startActivityForResult(intent, 0);
	}
}
