package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * A screen's click listener that can count the click as a statistics event.
 */
public abstract class BaseClickListener implements View.OnClickListener {

	protected final Context context;

	public BaseClickListener(Context context) {
		this.context = context;
	}

	protected void logEvent(String event) {
		MobclickAgent.onEvent(context, event);
	}
}
