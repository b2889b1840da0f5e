package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * The crop cancelled: the screen closes with no picture.
 */
class CropCancelClickListener implements View.OnClickListener {

	private final Activity activity;

	CropCancelClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
