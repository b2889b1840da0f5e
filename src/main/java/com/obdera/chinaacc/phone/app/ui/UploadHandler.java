package com.obdera.chinaacc.phone.app.ui;

import android.os.Handler;
import android.os.Message;

import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.widget.ToastUtil;

/**
 * The log upload's result (what = 1 uploaded): ends the progress and tells the user.
 */
class UploadHandler extends Handler {

	private final SettingMainActivity activity;

	UploadHandler(SettingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ProgressDialogHelper.dismiss(activity);
		ToastUtil.show(activity, msg.what == 1 ? "日志上传成功" : "日志上传失败");
	}
}
