package com.obdera.chinaacc.phone.app.sync;

import android.content.Context;
import android.os.Handler;

/** Syncs the listening history; posts 1 when done. */
class HistorySyncTask extends SyncTask {
	HistorySyncTask(Context context, Handler handler) {
		super(context, handler, 1);
	}
}
