package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.chinaacc.phone.exam.task.TaskCallback;

/** The paper parts are stored by the task for the questions to show; the list needs nothing. */
public class PaperPartCallback implements TaskCallback {

	public PaperPartCallback(PaperController controller) {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onFailure() {
	}
}
