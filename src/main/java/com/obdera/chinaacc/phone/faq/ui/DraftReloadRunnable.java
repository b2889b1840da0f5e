package com.obdera.chinaacc.phone.faq.ui;

import com.obdera.chinaacc.phone.faq.db.QuestionDb;

/** Reads the drafts again after a change and shows them. */
class DraftReloadRunnable implements Runnable {

	private final DraftActivity activity;

	DraftReloadRunnable(DraftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.drafts = QuestionDb.getDrafts(activity.boardId);
			activity.refreshAdapter();
		}
	}
}
