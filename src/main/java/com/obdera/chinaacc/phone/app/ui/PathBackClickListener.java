package com.obdera.chinaacc.phone.app.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * The picker's back button: the same as the back key.
 */
class PathBackClickListener implements View.OnClickListener {

	private final PathActivity activity;

	PathBackClickListener(PathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
