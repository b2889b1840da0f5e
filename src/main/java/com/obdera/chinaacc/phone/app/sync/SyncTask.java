package com.obdera.chinaacc.phone.app.sync;

import android.content.Context;
import android.os.Handler;

/**
 * One part of the sync after login: runs on its own thread and posts its done message
 * (SyncService.SyncHandler: 1 history, 2 questions) when it has finished or was stopped.
 */
class SyncTask {

	final Context context;
	private final Handler handler;
	private final int doneWhat;
	volatile boolean stopped = false;

	SyncTask(Context context, Handler handler, int doneWhat) {
		this.context = context;
		this.handler = handler;
		this.doneWhat = doneWhat;
	}

	public void start(String... params) {
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					sync();
				}
				if (handler != null) {
					handler.sendEmptyMessage(doneWhat);
				}
			}
		}).start();
	}

	/** The part's own work; nothing is kept on this device to send yet. */
	void sync() {
	}

	public void stop() {
		stopped = true;
	}
}
