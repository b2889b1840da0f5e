package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.task.RecordSyncTask;

/** Sends the handed-in paper's record to the server (a logged-in user who bought the course). */
public class SyncThread extends Thread {

	private final ExamActivity activity;

	public SyncThread(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RecordSyncTask.exchange(PageExtra.getSubjectId(), PageExtra.getUid(), activity.center.getCourseId());
	}
}
