/*
 * Starts the register screen by its class name string, so nothing checks the name at compile time;
 * a misspelled or undeclared name fails at runtime.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Opens the register screen. */
class PersonalRegisterClickListener implements View.OnClickListener {

	private final Activity activity;

	PersonalRegisterClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent().setClassName(activity, "com.obdera.chinaacc.phone.app.ui.RegisterActivity"));
	}
}
