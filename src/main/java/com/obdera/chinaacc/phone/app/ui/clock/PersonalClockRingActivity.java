/*
 * Shows the ringing screen for a due alarm. startRinging looks up the record by the "time" extra
 * and disables one-shot alarms. It plays the default alarm sound, fills the name and time views
 * and posts a notification. It then starts repeating vibration. A tap on the cancel view or a
 * touch outside the window calls dismiss, which clears the notification, sound and vibration and
 * finishes. onDestroy releases whatever is still active.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockRecord;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockStore;

/**
 * 闹钟时间到了之后响铃
 * 
 */
public class PersonalClockRingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_clock_ring_layout);
		// Together, these two window flags let touches outside the window reach onTouchEvent as
		// ACTION_OUTSIDE, which dismisses the alarm.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		nameView = (TextView) findViewById(R.id.clock_name);
		timeView = (TextView) findViewById(R.id.clock_time);
		cancelView = (TextView) findViewById(R.id.clock_cancel);

		// Must come after the findViewById calls because startRinging writes into these views.
		startRinging();
	}

	private TextView nameView;
	private TextView timeView;
	private TextView cancelView;
	private String clockTime;
	private ClockRecord clockRecord;
	private MediaPlayer player;
	private String repeatMode;
	private NotificationManager notificationManager;
	private Vibrator vibrator;
	private View.OnClickListener dismissListener = new DismissRingListener(this);

	// 开始响铃
	protected void startRinging() {
		clockTime = this.getIntent().getStringExtra("time");
		clockRecord = ClockStore.get(clockTime);
		// A one-shot alarm is disabled as soon as it rings, so the daily repeating schedule will
		// not fire it again.
		if (clockRecord.getRepeat().equals("仅一次")) {
			ClockStore.setStatus("0", clockTime);
		}

		// 铃声
		try {
			player = new MediaPlayer();
			Uri dataUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			// Uses the system's default alarm sound rather than an app resource.
			player.setDataSource(this, dataUri);
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			// Plays on the alarm stream only when that stream's volume is above zero;
			// otherwise the alarm only vibrates.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				// The sound plays once; only the vibration repeats.
				player.setLooping(false);
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String name = clockRecord.getName();
		// Names of six or more characters are cut to five plus "...", e.g. "abcdefg" shows
		// "abcde..."; the notification always gets the full name.
		if (name.length() >= 6) {
			nameView.setText(name.substring(0, 5) + "...");
			showNotification(name, clockTime);
		} else {
			nameView.setText(name);
			showNotification(name, clockTime);
		}
		timeView.setText(clockRecord.getTime());
		cancelView.setOnClickListener(dismissListener);
		repeatMode = clockRecord.getRepeat();
		// 振动
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {200, 400, 200, 400}; // 等待 振动 等待 振动
		// Repeat index 1 means that after the first pass the pattern loops from the first 400 ms
		// vibration onward until cancel() is called.
		vibrator.vibrate(pattern, 1);
	}

	// 停止响铃
	final void dismiss() {
		// notificationManager is set by showNotification during startRinging. Id 1 must match the id used in
		// notify.
		notificationManager.cancel(1);
		// The player is stopped and released while still playing; any other is released in
		// onDestroy.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Sets the one-shot alarm to disabled again, matching what startRinging already did.
		if (repeatMode.equals("仅一次")) {
			ClockStore.setStatus("0", clockTime);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Also when the screen is left with back: the looping vibration stops and the player goes.
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res;
		// ACTION_OUTSIDE arrives only because of the window flags set in onCreate.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			// 提示音和振动取消
			dismiss();
			res = true;
		} else {
			res = super.onTouchEvent(event);
		}
		return res;
	}

	// 通知栏相关
	private void showNotification(String name, String time) {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Name and time are joined with no separator, e.g. "闹钟08:30".
		String ticker = name + time;
		long when = System.currentTimeMillis();
		Notification noti = new Notification(R.drawable.ic_launcher, ticker,
				when);
		Context context = getApplicationContext();
		Intent jumpTo = new Intent(this, PersonalClockRingActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				jumpTo, PendingIntent.FLAG_IMMUTABLE);
		contentIntent.cancel();
		noti.setLatestEventInfo(context, name, time, contentIntent);
		// Fixed id 1 means a later alarm replaces this notification instead of adding another.
		notificationManager.notify(1, noti);
	}
}
