package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/** HomeActivity's handler; it holds the screen weakly and nothing sends it messages yet. */
class HomeHandler extends Handler {

	private final WeakReference<Activity> activity;

	HomeHandler(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
