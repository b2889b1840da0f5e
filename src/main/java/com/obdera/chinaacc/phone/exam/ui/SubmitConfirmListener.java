package com.obdera.chinaacc.phone.exam.ui;

import android.content.DialogInterface;

/** "是" in the hand-in dialog: the paper is handed in. */
public class SubmitConfirmListener implements DialogInterface.OnClickListener {

	private final ExamActivity activity;

	public SubmitConfirmListener(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.submitPaper();
	}
}
