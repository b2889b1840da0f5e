/*
 * Covers the study-alarm feature end to end: the list screen, the setting screen with its time
 * wheels, the name and repeat-day sub-pages, the service that schedules alarms with AlarmManager,
 * the receiver that decides whether an alarm rings, and the ringing screen. Alarms are stored in
 * ClockStore under their "HH:mm" time. Helpers stand in for the system: runStartedServices runs
 * queued service starts, fire triggers a scheduled alarm and idles the looper, and receiveResult
 * passes back the results of sub-pages. setUp aligns the framework clock with the wall clock and
 * derives the current time and weekday labels that the tests compare against.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockRecord;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockStore;
import com.obdera.chinaacc.phone.app.ui.clock.pages.TimeWheelView;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalClockTest {

	/**
	 * Ordered so that Calendar.DAY_OF_WEEK minus one indexes it, since SUNDAY is 1 and maps to 周日.
	 */
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private Application app;
	private AlarmManager alarmManager;
	private String now;
	private String today;
	private String otherDay;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// the framework's clock (the receiver's "now") set to the wall clock (its weekday)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// For example, on a Wednesday DAY_OF_WEEK is 4, so today is WEEK[3] = 周三 and otherDay is
		// WEEK[4 % 7] = 周四. On a Saturday it is 7, giving 周六 and, wrapping round, WEEK[0] = 周日.
		Calendar cal = Calendar.getInstance();
		now = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		today = WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
		otherDay = WEEK[cal.get(Calendar.DAY_OF_WEEK) % 7];
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * These screens start their sub-pages with startActivityForResult, so the intent is taken from
	 * that queue, not from the plain started-activity queue.
	 */
	private Intent opened(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Runs the services the screens started, as the system would. */
	private void runStartedServices() throws Exception {
		// Drains the started-service queue. Each service is built, created, and sent one start
		// command with flags 0 and startId 1. A service that starts another one adds to the queue,
		// and this loop runs that one too.
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
		}
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	/**
	 * Writes an enabled record straight into ClockStore, without the screens. It then starts and
	 * runs PersonalClockService so the alarm is scheduled with AlarmManager.
	 */
	private void saveAlarm(String time, String name, String repeat) throws Exception {
		ClockRecord record = new ClockRecord();
		record.setTime(time);
		record.setName(name);
		record.setRepeat(repeat);
		record.setEnabled("1");
		ClockStore.add(record);
		app.startService(new Intent(app, PersonalClockService.class));
		runStartedServices();
	}

	/** Fires the scheduled alarm and returns the screen the receiver opened, if any. */
	private Intent fire(ScheduledAlarm alarm) {
		// Sends the alarm's pending intent, and the idle delivers it to the receiver. null is
		// returned when the receiver started no screen.
		shadowOf(alarmManager).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Save first shows a confirm dialog with a fixed warning message. The setting only closes once
	 * that dialog is confirmed.
	 */
	private void confirmSave(PersonalClockSettingActivity setting) {
		setting.findViewById(R.id.bar_right).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("小米系统会有延时，确定保存吗？", dialog.getViews().messageText.getText().toString());
		dialog.getViews().confirmButton.performClick();
		assertTrue(setting.isFinishing());
	}

	/**
	 * Treats the wheel as five rows of height / 5. The touch goes down at the top edge of row 4
	 * and moves up by the given number of rows plus one pixel. For example, with a height of 500
	 * and items 2, it goes down at y=400 and moves and lifts at y=199. With items 0 it moves one
	 * pixel, which runs the wheel through a touch sequence without changing its item.
	 */
	private void drag(TimeWheelView wheel, int items) {
		float step = wheel.getHeight() / 5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, step * 4, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, step * (4 - items) - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, step * (4 - items) - 1, 0));
	}

	/**
	 * Clicks the first view whose visible text matches. If no view has that text, found.get(0)
	 * throws.
	 */
	private void click(Activity activity, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addOpensSettingAndTheListShowsTheSavedAlarmOnReturn() throws Exception {
		PersonalClockActivity list = start(PersonalClockActivity.class, new Intent(app, PersonalClockActivity.class));
		assertEquals("我的学习闹钟", text(list, R.id.titlebarTextView));
		assertEquals(View.VISIBLE, list.findViewById(R.id.clock_empty).getVisibility());
		assertEquals("添加", text(list, R.id.rightButton));
		Intent add = opened(list, R.id.rightButton);
		// An empty clockPosition marks a new alarm, not an edit of an existing one.
		assertEquals("", add.getStringExtra("clockPosition"));

		// saved without scrolling: the time the wheels show is stored
		PersonalClockSettingActivity setting = start(PersonalClockSettingActivity.class, add);
		// The stored key is built from the wheel positions. For example, hour 7 and minute 5 give
		// "07:05".
		String shown = String.format("%02d:%02d", setting.hourWheel.getCurrentItem(), setting.minuteWheel.getCurrentItem());
		assertEquals("闹钟", text(setting, R.id.personal_clock_title));
		assertEquals("仅一次", text(setting, R.id.personal_clock_prider));
		confirmSave(setting);
		assertEquals("闹钟", ClockStore.get(shown).getName());

		// Even with RESULT_CANCELED and no data, the list reloads from the store and shows the
		// alarm that was saved.
		shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
		ListView rows = (ListView) list.findViewById(R.id.clock_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(shown, ((TextView) row.findViewById(R.id.clock_item_time)).getText().toString());
		// The info line is the name, two spaces, then the repeat text.
		assertEquals("闹钟  仅一次", ((TextView) row.findViewById(R.id.clock_item_info)).getText().toString());

		// a second new alarm at a time already set is refused
		setting = start(PersonalClockSettingActivity.class, add);
		// The same time is set on a new setting screen. Saving is then refused with the
		// personal_has_clock text, which is read from the second child of the toast's custom view.
		setting.hourWheel.setCurrentItem(Integer.parseInt(shown.substring(0, 2)));
		setting.minuteWheel.setCurrentItem(Integer.parseInt(shown.substring(3)));
		drag(setting.minuteWheel, 0);
		setting.findViewById(R.id.bar_right).performClick();
		assertEquals(app.getString(R.string.personal_has_clock),
				((TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void settingTakesTimeNameAndRepeatDaysAndSchedulesTheAlarm() throws Exception {
		Intent add = new Intent(app, PersonalClockSettingActivity.class).putExtra("clockPosition", "");
		PersonalClockSettingActivity setting = start(PersonalClockSettingActivity.class, add);
		// The expected hour after dragging two rows, wrapping at midnight. For example, a wheel at
		// 23 gives 1.
		int hour = (setting.hourWheel.getCurrentItem() + 2) % 24;
		drag(setting.hourWheel, 2);
		setting.minuteWheel.setCurrentItem(30);
		drag(setting.minuteWheel, 0);
		assertEquals(hour, setting.hourWheel.getCurrentItem());

		Intent nameIntent = opened(setting, R.id.personal_clock_relative);
		// The name page receives the current name under the "clockTime" extra, here the default
		// 闹钟.
		assertEquals("闹钟", nameIntent.getStringExtra("clockTime"));
		PersonalClockNameActivity namePage = start(PersonalClockNameActivity.class, nameIntent);
		assertEquals("闹钟名称", text(namePage, R.id.titlebarTextView));
		((EditText) namePage.findViewById(R.id.clock_name_edit)).setText("复习会计");
		namePage.findViewById(R.id.rightButton).performClick();
		ShadowActivity shadowName = shadowOf(namePage);
		// The name page's own result code and intent are handed back to the setting screen, which
		// then shows the new name.
		shadowOf(setting).receiveResult(nameIntent, shadowName.getResultCode(), shadowName.getResultIntent());
		assertEquals("复习会计", text(setting, R.id.personal_clock_title));

		Intent weekIntent = opened(setting, R.id.period_layout);
		PersonalClockWeekActivity weekPage = start(PersonalClockWeekActivity.class, weekIntent);
		click(weekPage, "每周一");
		click(weekPage, "每周三");
		weekPage.findViewById(R.id.rightButton).performClick();
		ShadowActivity shadowWeek = shadowOf(weekPage);
		shadowOf(setting).receiveResult(weekIntent, shadowWeek.getResultCode(), shadowWeek.getResultIntent());
		// Ticked days are joined with a single space in the order shown.
		assertEquals("周一 周三", text(setting, R.id.personal_clock_prider));

		// a sub-page closed without a result changes nothing
		shadowOf(setting).receiveResult(weekIntent, Activity.RESULT_CANCELED, null);
		assertEquals("周一 周三", text(setting, R.id.personal_clock_prider));

		confirmSave(setting);
		// The record is stored under the chosen hour with minute 30, as "HH:30".
		String time = String.format("%02d:30", hour);
		ClockRecord saved = ClockStore.get(time);
		assertEquals("复习会计", saved.getName());
		assertEquals("周一 周三", saved.getRepeat());
		assertEquals("1", saved.isEnabled());

		// Saving started the scheduling service, which is run here before AlarmManager is
		// inspected.
		runStartedServices();
		ScheduledAlarm alarm = alarms().get(0);
		// The alarm wakes the device, repeats daily, and lies in the future at the chosen hour and
		// minute.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		assertTrue(alarm.triggerAtTime > at.getTimeInMillis());
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
	}

	@Test
	public void firedAlarmRingsUntilDismissedAndOnceOnlyIsSwitchedOff() throws Exception {
		// The alarm is set at the current minute, so the receiver treats it as due.
		saveAlarm(now, "晨读", "仅一次");
		// Registers media info for the default alarm ringtone URI, so ShadowMediaPlayer can use
		// that data source when the ring screen plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo());
		Intent ring = fire(alarms().get(0));
		assertEquals(PersonalClockRingActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals(now, ring.getStringExtra("time"));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream is given volume and the call stream is muted, so the stream check below
		// shows the sound plays as an alarm.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		MediaPlayer[] ringtone = new MediaPlayer[1];
		// The listener is set before the screen is built, so the player the screen creates is
		// captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone[0] = player);
		PersonalClockRingActivity screen = start(PersonalClockRingActivity.class, ring);
		assertEquals("晨读", text(screen, R.id.clock_name));
		assertEquals(now, text(screen, R.id.clock_time));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// rings as an alarm, whatever the call volume, and vibrates in its looping pattern
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(ringtone[0]).getTheAudioStreamType());
		assertTrue(ringtone[0].isPlaying());
		// A repeat index of 1 makes the vibration pattern restart from its second element until it
		// is cancelled.
		assertEquals(1, shadowOf(vibrator).getRepeat());
		// One notification shows while ringing, and cancelling removes it along with the
		// vibration.
		assertEquals(1, shadowOf(notifications).size());
		screen.findViewById(R.id.clock_cancel).performClick();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(screen.isFinishing());

		// once only: switched off, the daily alarm does not ring it again
		assertEquals("0", ClockStore.get(now).isEnabled());
		// The daily AlarmManager entry is still scheduled. Firing it again starts no screen,
		// because the record is now disabled.
		assertNull(fire(alarms().get(0)));
	}

	@Test
	public void deletingOrSwitchingOffCancelsTheAlarm() throws Exception {
		saveAlarm("06:00", "早", "每天");
		saveAlarm("21:00", "晚", "每天");
		// Each saved alarm gets its own AlarmManager entry.
		assertEquals(2, alarms().size());
		PersonalClockActivity list = start(PersonalClockActivity.class, new Intent(app, PersonalClockActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.clock_list);
		// Row 0 is the 06:00 alarm. Its switch turns the record off, and the service run below
		// cancels its alarm while 21:00 keeps its alarm.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.clock_item_switch).performClick();
		runStartedServices();
		assertEquals("0", ClockStore.get("06:00").isEnabled());
		assertEquals(1, alarms().size());
		assertEquals("21:00", ClockStore.get("21:00").getTime());

		// Row 1 is deleted. The record is removed, the adapter drops to one row, and its alarm is
		// cancelled, which leaves none.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.clock_item_delete).performClick();
		runStartedServices();
		assertNull(ClockStore.get("21:00"));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(0, alarms().size());

		// switched on again, it is scheduled again
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.clock_item_switch).performClick();
		runStartedServices();
		assertEquals(1, alarms().size());
	}

	@Test
	public void repeatDaysDecideWhetherTheAlarmRings() throws Exception {
		// The receiver is called directly with a hand-built intent, without AlarmManager, so each
		// repeat rule is tested in isolation.
		PersonalClockReceiver receiver = new PersonalClockReceiver();
		String[][] cases = {
				// repeat, time, rings
				{ "每天", now, "yes" }, { today, now, "yes" }, { otherDay + " " + today, now, "yes" },
				{ otherDay, now, "no" }, { "仅一次", now, "yes" }, { "每天", "no-time", "no" }, { "", "no-time", "yes" } };
		for (String[] c : cases) {
			// no-time picks a time other than now: 23:59, or 01:00 when the hour is 23. For
			// example, at 14:05 it picks 23:59. A daily alarm at that other time must not ring,
			// while one with an empty repeat still does.
			String time = "no-time".equals(c[1]) ? (now.startsWith("23") ? "01:00" : "23:59") : c[1];
			// Several cases share the same time key, so any earlier record is removed before each
			// case is saved.
			ClockStore.delete(time);
			saveAlarm(time, "课", c[0]);
			receiver.onReceive(app, new Intent().putExtra("cmd", "clock").putExtra("clockTime", time));
			// getNextStartedActivity pops the queue, so each case reads only its own result. The
			// message names the repeat and the time of a failing case.
			assertEquals(c[0] + " at " + time, "yes".equals(c[2]), shadowOf(app).getNextStartedActivity() != null);
		}
		// switched off, or another command: no ring
		ClockStore.setStatus("0", now);
		receiver.onReceive(app, new Intent().putExtra("cmd", "clock").putExtra("clockTime", now));
		ClockStore.setStatus("1", now);
		receiver.onReceive(app, new Intent().putExtra("cmd", "other").putExtra("clockTime", now));
		assertNull(shadowOf(app).getNextStartedActivity());

		// the repeat page turns ticked days into the text the receiver matches
		String[][] pages = { { "每天", "每天" }, { "仅一次", "仅一次" }, { "周二 周日", " 周二 周日" } };
		for (String[] p : pages) {
			PersonalClockWeekActivity week = start(PersonalClockWeekActivity.class,
					new Intent(app, PersonalClockWeekActivity.class).putExtra("clockTime", p[0]));
			assertEquals(p[1], week.describeRepeat());
		}
	}
}
