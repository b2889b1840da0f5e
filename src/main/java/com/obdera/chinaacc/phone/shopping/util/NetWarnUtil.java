package com.obdera.chinaacc.phone.shopping.util;

import android.content.Context;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.widget.ToastUtil;

/**
 * Warns the user about the network state.
 */
public class NetWarnUtil {

	public enum WarnType {
		NET_WARN
	}

	public static void show(Context context, WarnType type) {
		if (type == WarnType.NET_WARN) {
			ToastUtil.show(context, R.string.net_warn);
		}
	}
}
