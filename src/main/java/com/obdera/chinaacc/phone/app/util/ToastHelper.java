package com.obdera.chinaacc.phone.app.util;

import android.content.Context;

import com.obdera.frame.widget.ToastUtil;

/**
 * A short notice; the type tells a warning from plain information.
 */
public class ToastHelper {

	public enum ToastType {
		INFO, WARNING
	}

	public static void show(Context context, ToastType type, int resId) {
		ToastUtil.show(context, (type == ToastType.WARNING ? "! " : "") + context.getString(resId));
	}
}
