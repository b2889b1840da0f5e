package com.obdera.chinaacc.phone.app.ui.clock;

import com.obdera.chinaacc.phone.app.ui.clock.pages.TimeWheelView;
import com.obdera.chinaacc.phone.app.ui.clock.pages.WheelScrollListener;

/**
 * Takes the time from both wheels of the setting page when either stops.
 */
class SettingWheelListener implements WheelScrollListener {

	private final PersonalClockSettingActivity activity;

	SettingWheelListener(PersonalClockSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingFinished(TimeWheelView wheel) {
		PersonalClockSettingActivity.updateSelectedTime(activity, activity.hourWheel, activity.minuteWheel);
	}
}
