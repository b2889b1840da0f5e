package com.obdera.chinaacc.phone.app.sync;

import android.content.Context;
import android.os.Handler;

/** Syncs the study behaviour data; posts 3 when done. */
class BehaviorSyncTask extends SyncTask {
	BehaviorSyncTask(Context context, Handler handler) {
		super(context, handler, 3);
	}
}
