package com.obdera.chinaacc.phone.exam.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The questions are ready (what 1, from LoadQuestionsThread): the exam starts. */
public class UiHandler extends Handler {

	private final ExamActivity activity;

	public UiHandler(ExamActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && !activity.isFinishing()) {
			activity.startExam();
		}
	}
}
