package com.obdera.chinaacc.phone.user.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message box with one OK button.
 */
public class MessageDialogBuilder extends AlertDialog.Builder {

	public MessageDialogBuilder(Context context) {
		super(context);
		setPositiveButton("确定", null);
	}
}
