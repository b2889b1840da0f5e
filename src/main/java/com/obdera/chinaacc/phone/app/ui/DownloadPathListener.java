/*
 * Click handler that ignores the tapped view and forwards to the download settings screen's
 * chooseStoragePath.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

/**
 * Opens the download folder picker.
 */
class DownloadPathListener implements View.OnClickListener {

	private final SettingDownloadActivity activity;

	DownloadPathListener(SettingDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.chooseStoragePath();
	}
}
