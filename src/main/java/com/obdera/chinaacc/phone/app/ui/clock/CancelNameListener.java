package com.obdera.chinaacc.phone.app.ui.clock;

import android.view.KeyEvent;
import android.view.View;

/**
 * The name page's back button: does what the Back key does there (returns the name unchanged).
 */
class CancelNameListener implements View.OnClickListener {

	private final PersonalClockNameActivity activity;

	CancelNameListener(PersonalClockNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
