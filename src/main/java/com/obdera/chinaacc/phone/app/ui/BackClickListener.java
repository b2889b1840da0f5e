/*
 * Closes the given activity with finish on any click, so the system returns to the screen beneath
 * it.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * The back arrow closes the screen.
 */
public class BackClickListener implements View.OnClickListener {

	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
