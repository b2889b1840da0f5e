package com.obdera.chinaacc.phone.app.ui.clock;

import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;

/**
 * Confirms saving an edited alarm: stores and schedules it, then closes the setting page.
 */
class ConfirmUpdateListener implements ConfirmDialog.OnConfirmListener {

	private final PersonalClockSettingActivity activity;
	private final ConfirmDialog dialog;

	ConfirmUpdateListener(PersonalClockSettingActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		dialog.dismiss();
		activity.updateClock();
		activity.finish();
	}
}
