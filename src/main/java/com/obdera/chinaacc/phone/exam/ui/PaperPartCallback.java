package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.frame.task.TaskCallback;

/** The paper parts are stored by the task for the questions to show; the list needs nothing. */
public class PaperPartCallback implements TaskCallback<Void> {

	public PaperPartCallback(PaperController controller) {
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskSuccess(Void result) {
	}

	@Override
	public void onTaskError(String msg) {
	}
}
