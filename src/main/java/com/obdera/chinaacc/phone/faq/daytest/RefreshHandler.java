package com.obdera.chinaacc.phone.faq.daytest;

import android.os.Handler;
import android.os.Message;

/** The user's exams changed (message 0): the cards are built again. */
class RefreshHandler extends Handler {

	private final DayTestMain activity;

	RefreshHandler(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.refreshPosition(activity.selectedPosition);
		}
	}
}
