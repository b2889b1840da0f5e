package com.obdera.chinaacc.phone.app.ui;

import com.obdera.frame.log.Logger;

import java.io.File;

/**
 * The recovery: writes the kept log into the app's files, then ends the loading dialog.
 */
class LogExportThread extends Thread {

	private final SettingMainActivity activity;

	LogExportThread(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Logger.export(new File(activity.getFilesDir(), "recovery.txt"));
		} catch (Exception e) {
			Logger.error("LogExportThread", String.valueOf(e));
		}
		activity.uploadHandler.post(activity.pendingTask);
	}
}
