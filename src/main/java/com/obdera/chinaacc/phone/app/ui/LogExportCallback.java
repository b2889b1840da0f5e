package com.obdera.chinaacc.phone.app.ui;

import com.obdera.chinaacc.phone.app.ui.widget.dialog.LogExportDialog;
import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * On confirm: writes the kept log to the chosen file, then uploads it.
 */
class LogExportCallback implements LogExportDialog.OnConfirmListener {

	private final SettingMainActivity activity;

	LogExportCallback(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(String path) {
		try {
			Logger.export(new File(path));
		} catch (Exception e) {
			ToastUtil.show(activity, "日志导出失败");
			return;
		}
		activity.uploadLog();
	}
}
