package com.obdera.chinaacc.phone.app.ui.clock;

import android.view.KeyEvent;
import android.view.View;

/**
 * The repeat page's back button: does what the Back key does there (returns the repeat unchanged).
 */
class BackWeekListener implements View.OnClickListener {

	private final PersonalClockWeekActivity activity;

	BackWeekListener(PersonalClockWeekActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
