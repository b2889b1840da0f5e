package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

/**
 * The file browser's back button: up one folder, or close at the root.
 */
class FileBackClickListener implements View.OnClickListener {

	private final FileViewActivity activity;

	FileBackClickListener(FileViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}
