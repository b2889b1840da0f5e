package com.obdera.chinaacc.phone.faq.daytest;

import android.os.Handler;

/** The handler the countdown runs on. */
class TimerHandler extends Handler {

	TimerHandler(DayTestInfo activity) {
	}
}
