package com.obdera.chinaacc.phone.exam.ui;

import android.os.Handler;
import android.os.Looper;

/** Runs the exam's one-second timer on the main thread. */
public class TimerHandler extends Handler {

	public TimerHandler(ExamActivity activity) {
		super(Looper.getMainLooper());
	}
}
