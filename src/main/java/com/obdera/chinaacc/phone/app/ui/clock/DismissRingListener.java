/*
 * Forwards any click on the ring screen's cancel view to the ring activity's dismiss method,
 * whichever view was clicked.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.view.View;

/**
 * The ring screen's cancel: stops the ring.
 */
class DismissRingListener implements View.OnClickListener {

	private final PersonalClockRingActivity activity;

	DismissRingListener(PersonalClockRingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismiss();
	}
}
