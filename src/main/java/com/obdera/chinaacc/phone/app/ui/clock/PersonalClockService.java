/*
 * Schedules every enabled alarm with AlarmManager. onCreate initialises AppConfig and fetches the
 * alarm manager. Each onStartCommand reads all records from ClockStore and registers one daily
 * repeating broadcast per enabled record. The broadcast carries the "clock" command and the
 * record's time. onDestroy starts the service again.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockRecord;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟启动类
 * 
 */
public class PersonalClockService extends Service {

	/**
	 * Action of the broadcasts built in scheduleAlarms; setPackage limits delivery to this app.
	 */
	public static final String ACTION_ALARM = "com.obdera.chinaacc.phone.app.ui.clock.action.PROCESS_ALARM";

	Intent startIntent;
	AlarmManager alarmManager;
	PendingIntent pendingIntent;

	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initPlatform() {
		// Runs in onCreate, before onStartCommand first reads ClockStore.
		AppConfig.init(getApplicationContext());

	}

	@Override
	public void onCreate() {
		initPlatform();
		// 获取闹钟管理器
		alarmManager = (AlarmManager) getApplicationContext().getSystemService(
				ALARM_SERVICE);
		super.onCreate();
	}

	/**
	 * Called on every start, so saving or editing any clock reschedules all of them.
	 */
	public void scheduleAlarms() {
		List<ClockRecord> itemValueList = new ArrayList<ClockRecord>();
		itemValueList = ClockStore.getAll();
		for (int i = 0; i < itemValueList.size(); i++) {
			ClockRecord clockRecord = itemValueList.get(i);
			if (clockRecord != null && "1".equals(clockRecord.isEnabled())) {
				Intent intent = new Intent(
						ACTION_ALARM).setPackage(getPackageName());
				intent.putExtra("cmd", "clock");
				intent.putExtra("clockTime", clockRecord.getTime());
				// The request code is the record's list position. With FLAG_UPDATE_CURRENT,
				// rescheduling replaces the alarm at the same position instead of adding a
				// duplicate.
				pendingIntent = PendingIntent.getBroadcast(
						getApplicationContext(), i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// 设置闹钟时间点
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// Splits the "HH:mm" time, e.g. "07:30" gives hour 7 and minute 30, on today's
				// date.
				calendar.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(clockRecord.getTime().split(":")[0]));
				calendar.set(Calendar.MINUTE,
						Integer.parseInt(clockRecord.getTime().split(":")[1]));
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// 如果系统时间超过设置的时间则在第二天重复
				long time = calendar.getTimeInMillis() >= System
						.currentTimeMillis() ? calendar.getTimeInMillis()
						: calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
				if (alarmManager != null) {
					// Fires every day; weekday and one-shot filtering happens later in
					// PersonalClockReceiver.
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
							AlarmManager.INTERVAL_DAY, pendingIntent);
				} else {
					// Fetches the manager again if onCreate did not leave one.
					alarmManager = (AlarmManager) getApplicationContext()
							.getSystemService(ALARM_SERVICE);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
							AlarmManager.INTERVAL_DAY, pendingIntent);
				}
			}
		}

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		startIntent = intent;
		if (!ClockStore.getAll().equals("")) {
			scheduleAlarms();
		}
		return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY,
				startId);
	}

	// 被销毁后重新启动服务
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(this.getApplicationContext(),
				PersonalClockService.class);
		// Restarts itself after being destroyed.
		startService(intent);

	}

}
