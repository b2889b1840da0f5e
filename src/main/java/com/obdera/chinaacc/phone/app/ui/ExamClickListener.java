/*
 * Click handler that ignores the tapped view; the whole action of leaving the exam choice is in
 * finishWithRedirect.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

/** The exam choice's back button: done choosing. */
public class ExamClickListener implements View.OnClickListener {

	private final MyExamActivity activity;

	public ExamClickListener(MyExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithRedirect();
	}
}
