/*
 * Option handler for the lecture text size: it saves the picked position, closes the dialog, then
 * redraws the settings view so it shows the new value.
 */
package com.obdera.chinaacc.phone.app.ui;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.view.OptionDialog;

/**
 * Saves the picked lecture text size.
 */
class TextSizeSelectListener implements OptionDialog.OnOptionSelectListener {

	private final SettingPlayActivity activity;
	private final OptionDialog dialog;

	TextSizeSelectListener(SettingPlayActivity activity, OptionDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onSelect(int index, String option) {
		// The index is stored as a string, not the option text.
		AppPreferences.getInstance().putString("font", String.valueOf(index));
		dialog.dismiss();
		activity.settingsView.refresh();
	}
}
