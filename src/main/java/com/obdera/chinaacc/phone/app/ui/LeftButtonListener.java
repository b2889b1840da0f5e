/*
 * Click handler that finishes whichever activity it was built with, so any screen can reuse it;
 * the tapped view is ignored.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * The title's back button: closes the screen.
 */
class LeftButtonListener implements View.OnClickListener {

	private final Activity activity;

	LeftButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
