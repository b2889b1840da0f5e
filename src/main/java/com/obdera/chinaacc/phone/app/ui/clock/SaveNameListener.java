package com.obdera.chinaacc.phone.app.ui.clock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "保存" on the name page: returns the edited name to the setting page (tag "0").
 */
class SaveNameListener implements View.OnClickListener {

	private final PersonalClockNameActivity activity;

	SaveNameListener(PersonalClockNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("tag", "0");
		intent.putExtra("result", activity.nameState.getName());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
