package com.obdera.chinaacc.phone.user.ui;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's back button closes the screen.
 */
class HistoryDeviceBackClickListener implements View.OnClickListener {

	private final Activity activity;

	HistoryDeviceBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
