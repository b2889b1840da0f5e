package com.obdera.chinaacc.phone.app.ui.clock;

import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;

/**
 * Confirms saving a new alarm: stores and schedules it, then closes the setting page.
 */
class ConfirmCreateListener implements ConfirmDialog.OnConfirmListener {

	private final PersonalClockSettingActivity activity;
	private final ConfirmDialog dialog;

	ConfirmCreateListener(PersonalClockSettingActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		dialog.dismiss();
		activity.saveNewClock();
		activity.finish();
	}
}
