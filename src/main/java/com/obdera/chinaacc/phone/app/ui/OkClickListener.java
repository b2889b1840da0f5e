package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;

/**
 * The check-in screen's OK closes it.
 */
class OkClickListener extends BackClickListener {

	OkClickListener(Activity activity) {
		super(activity);
	}
}
