package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;

/**
 * Confirmed: deletes all the app's private data and starts the app afresh.
 */
class ClearDataConfirmListener implements View.OnClickListener {

	private final SettingMainActivity activity;
	private final ConfirmDialog dialog;

	ClearDataConfirmListener(SettingMainActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.deletePrivateDir();
		activity.restartApp();
	}
}
