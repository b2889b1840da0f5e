package com.obdera.chinaacc.phone.app.ui;

import com.squareup.timessquare.ex.CalendarView;

/**
 * A day tapped on the check-in calendar: the bottom line tells whether it was signed.
 */
class CalendarSelectListener implements CalendarView.OnDateSelectedListener {

	private final SignInActivity activity;

	CalendarSelectListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSelected(String date) {
		boolean signed = activity.calendarView.findViewWithTag(date).isSelected();
		activity.bottomMsg.setText(date + (signed ? " 已签到" : " 未签到"));
	}
}
