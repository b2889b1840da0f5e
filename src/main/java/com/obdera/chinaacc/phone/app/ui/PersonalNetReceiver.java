/*
 * Broadcast receiver that ignores the intent's contents and calls onNetConnected for every
 * broadcast it is registered for, so the filter decides when it fires.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The network is back: PersonalActivity's connection widget checks again. */
class PersonalNetReceiver extends BroadcastReceiver {

	private final PersonalActivity activity;

	PersonalNetReceiver(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onNetConnected();
	}
}
