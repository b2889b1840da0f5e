package com.obdera.chinaacc.phone.user.ui;

import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.scan.callback.DisturbListener;

/**
 * The server's study-reminder state becomes the switch's starting state (unless no-disturb,
 * which keeps the switch off).
 */
class DisturbStateCallback implements DisturbListener {

	private final FangDaRaoActivity activity;

	DisturbStateCallback(FangDaRaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateLoaded(String state) {
		activity.initialChecked = "1".equals(state);
		if (!AppConfig.getInstance().isNoDisturbOn() && activity.xbbSwitch != null) {
			activity.xbbSwitch.setChecked(activity.initialChecked);
		}
	}
}
