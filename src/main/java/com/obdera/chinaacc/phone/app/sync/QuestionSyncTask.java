package com.obdera.chinaacc.phone.app.sync;

import android.content.Context;
import android.os.Handler;

/** Syncs the question records; posts 2 when done. */
class QuestionSyncTask extends SyncTask {
	QuestionSyncTask(Context context, Handler handler) {
		super(context, handler, 2);
	}
}
