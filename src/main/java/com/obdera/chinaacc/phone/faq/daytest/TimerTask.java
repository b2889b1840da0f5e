package com.obdera.chinaacc.phone.faq.daytest;

/**
 * The countdown: each second the screen is shown takes one off the seconds kept in the time text's
 * tag and shows the rest (mm:ss), down to 00:00; it ends when the question is answered.
 */
class TimerTask implements Runnable {

	private final DayTestInfo activity;

	TimerTask(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Object tag = activity.calTimeText.getTag();
		if (!activity.selectable || !(tag instanceof Integer)) {
			return;
		}
		int left = (Integer) tag;
		if (activity.resumed) {
			left--;
			activity.calTimeText.setTag(left);
			activity.calTimeText.setText(DayTestInfo.formatSeconds(left));
		}
		if (left > 0) {
			activity.timerHandler.postDelayed(this, 1000);
		}
	}
}
