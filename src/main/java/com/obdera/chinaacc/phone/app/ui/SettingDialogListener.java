package com.obdera.chinaacc.phone.app.ui;

import android.content.DialogInterface;

/**
 * Cancelling the settings screen's loading dialog drops the task waiting to end it.
 */
class SettingDialogListener implements DialogInterface.OnCancelListener {

	private final SettingMainActivity activity;

	SettingDialogListener(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.uploadHandler.removeCallbacks(activity.pendingTask);
	}
}
