package com.obdera.chinaacc.phone.user.view;

import android.app.Activity;
import android.view.View;

/**
 * Builds a screen's content view for BaseInjectActivity, which sets it as the content.
 */
public interface UserViewInjecter {
	View inject(Activity activity);
}
