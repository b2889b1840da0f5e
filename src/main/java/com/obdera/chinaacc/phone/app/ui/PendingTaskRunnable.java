/*
 * Runnable kept on the settings screen as pendingTask; LogExportThread posts it to uploadHandler,
 * and SettingDialogListener removes it when the dialog is cancelled.
 */
package com.obdera.chinaacc.phone.app.ui;

import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.widget.ToastUtil;

/**
 * Ends the recovery's loading dialog.
 */
class PendingTaskRunnable implements Runnable {

	private final SettingMainActivity activity;

	PendingTaskRunnable(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ProgressDialogHelper.dismiss(activity);
		ToastUtil.show(activity, "数据恢复完成");
	}
}
