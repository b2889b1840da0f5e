package com.obdera.frame.update;

import android.app.AlertDialog;
import android.content.Context;

import com.obdera.frame.util.PhoneUtil;

/**
 * Shows the saved notice of a newer version (PhoneUtil.getUpdateInfo).
 */
public class UpdateChecker {

	private final Context context;

	public UpdateChecker(Context context, boolean silent) {
		this.context = context;
	}

	public void checkUpdate() {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(PhoneUtil.getUpdateInfo(context))
				.setPositiveButton("确定", null).show();
	}
}
