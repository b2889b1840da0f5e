/*
 * Decides whether an alarm broadcast should ring. It only acts on intents whose "cmd" extra is
 * "clock". It looks up the stored ClockRecord by the "clockTime" extra and requires the enabled
 * flag "1". It then checks the current time and weekday against the record's repeat text before
 * starting PersonalClockRingActivity. Any exception during this check also starts the ring screen.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.obdera.chinaacc.phone.app.ui.clock.data.ClockRecord;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockStore;

import java.util.Calendar;

/**
 * 闹钟时间到了之后的接收器
 * 
 */
public class PersonalClockReceiver extends BroadcastReceiver {

	/**
	 * 闹钟时间到了接收执行任务
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String cmd = intent.getStringExtra("cmd");
		String clockTime = intent.getStringExtra("clockTime");
		// Broadcasts without the "clock" command fall through and do nothing.
		boolean isClockCmd = "clock".equals(cmd);
		// 启动闹钟后的时间日期判断
		try {
			if (isClockCmd) {
				// 通过闹钟时间得到闹钟的内容(日期、 闹钟内容)
				ClockRecord clockRecord = ClockStore.get(clockTime);
				String repeat = clockRecord.getRepeat();
				// Only records whose enabled flag is the string "1" can ring; other values are
				// silently ignored.
				if (clockRecord.isEnabled().equals("1")) {
					// An empty repeat text rings at once, with no time or weekday check.
					if ("".equals(repeat) || repeat.equals(null)) {
						launchRing(context, clockTime);
					} else {
						// 获取系统时间
						Calendar cal = Calendar.getInstance();
						// 当前时间(时:分)
						String mins = currentTime();
						// 设置的时间
						String time = clockRecord.getTime();
						String dates = clockRecord.getRepeat();
						int day = cal.get(Calendar.DAY_OF_WEEK);
						// Both sides are "HH:mm" strings, so the stored time must use two-digit
						// hours and minutes, e.g. 9:05 must be stored as "09:05" to match.
						if (mins.equals(time) && !"".equals(dates)) {
							if (dates.equals("仅一次")) {
								launchRing(context, clockTime);
							} else {
								// Any day matches "每天"; otherwise the day name must appear in the
								// space-separated repeat text, e.g. "周一 周三" rings on Monday and
								// Wednesday only.
								switch (day) {
								case Calendar.SUNDAY:
									if (dates.contains("周日")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}
									break;
								case Calendar.MONDAY:
									if (dates.contains("周一")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}
									break;
								case Calendar.TUESDAY:
									if (dates.contains("周二")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}
									break;
								case Calendar.WEDNESDAY:
									if (dates.contains("周三")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}
									break;
								case Calendar.THURSDAY:
									if (dates.contains("周四")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}
									break;
								case Calendar.FRIDAY:
									if (dates.contains("周五")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}

									break;
								case Calendar.SATURDAY:
									if (dates.contains("周六")
											|| dates.contains("每天")) {
										launchRing(context, clockTime);
									}
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the lookup or checks, such as a missing record, still rings rather
			// than dropping the alarm.
			launchRing(context, clockTime);
		}
	}

	// 获取当前时间
	private String currentTime() {
		// Builds a zero-padded "HH:mm" string from the local time, e.g. 7 hours 3 minutes gives
		// "07:03".
		String newTime = "";
		Time time = new Time();
		time.setToNow();
		int hour = time.hour;
		int minute = time.minute;
		if (hour < 10) {
			newTime += "0" + hour;
		} else {
			newTime += hour;
		}
		if (minute < 10) {
			newTime += ":" + "0" + minute;
		} else {
			newTime += ":" + minute;
		}
		return newTime;
	}

	// 启动闹钟
	private void launchRing(Context context, String clockTime) {
		Intent alarmIntent = new Intent(context,
				PersonalClockRingActivity.class);
		// Required when starting an activity from a receiver's non-activity context.
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// PersonalClockRingActivity reads this "time" extra to look up the record again.
		alarmIntent.putExtra("time", clockTime);
		context.startActivity(alarmIntent);

	}

}
