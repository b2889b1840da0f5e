package com.obdera.chinaacc.phone.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The prompts of a gated action: log in (opens the login screen), or a notice that explains why
 * the action is not open to the user.
 */
public class LoginHelper {

	static final String LOGIN_SCREEN = "com.obdera.chinaacc.phone.app.ui.LoginActivity";

	private final Activity activity;

	public LoginHelper(Activity activity) {
		this.activity = activity;
	}

	/** Opens the login screen at once, or (not direct) after the user agrees in a dialog. */
	public void login(boolean direct) {
		if (direct) {
			activity.startActivity(new Intent().setClassName(activity, LOGIN_SCREEN));
		} else {
			showLoginDialog();
		}
	}

	public void showLoginDialog() {
		new AlertDialog.Builder(activity).setMessage("请先登录已购买课程的账号")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login(true);
					}
				}).setNegativeButton("取消", null).show();
	}

	public void showNoticeDialog(String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show();
	}
}
