package com.obdera.chinaacc.phone.app.ui;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.frame.activity.BaseApplication;

/**
 * The manifest's Application.
 */
public class ModelApplication extends BaseApplication {

	/** Forgets what the app kept of the user who logged out: session, login key, chosen subject. */
	public void clearUserData() {
		PageExtra.saveSession("");
		PageExtra.setBought(false);
		PageExtra.setSubjectId("");
		PageExtra.setSubjectName("");
		AppPreferences.getInstance().setLoginKey("");
	}
}
