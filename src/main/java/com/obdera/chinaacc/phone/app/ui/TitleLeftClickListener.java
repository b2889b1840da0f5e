package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;

/**
 * The title bar's back button closes the screen.
 */
class TitleLeftClickListener extends BackClickListener {

	TitleLeftClickListener(Activity activity) {
		super(activity);
	}
}
