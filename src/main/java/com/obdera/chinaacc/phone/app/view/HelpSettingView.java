/*
 * Builds the help page from setting_help and splits its actions. The network check, clear-cache
 * row and debug switch report clicks to the hosting activity, which must implement
 * View.OnClickListener; log upload is handled here. The debug switch starts from the saved
 * debug_log flag, and updateDebugButton saves and labels it when called. Log upload exports the
 * logger to a file in app storage, hands its path to LogUploadTask and shows the outcome in the
 * status line.
 */
package com.obdera.chinaacc.phone.app.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.frame.global.CacheManager;
import com.obdera.frame.global.LogUploadTask;
import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * The help centre: network check, clear cache, debug log switch and log upload.
 */
public class HelpSettingView {

	private final Activity activity;
	private final View contentView;
	private final CheckBox debugButton;
	private final TextView uploadStatus;

	public HelpSettingView(Activity activity) {
		this.activity = activity;
		contentView = activity.getLayoutInflater().inflate(R.layout.setting_help, null);
		debugButton = (CheckBox) contentView.findViewById(R.id.debugButton);
		// Only the checked state is restored here; the on/off label is set by updateDebugButton.
		debugButton.setChecked(AppPreferences.getInstance().getBoolean("debug_log", false));
		uploadStatus = (TextView) contentView.findViewById(R.id.upload_status);
	}

	public View getContentView() {
		return contentView;
	}

	public void setListeners() {
		// The cast throws ClassCastException when the activity is not a View.OnClickListener.
		View.OnClickListener screen = (View.OnClickListener) activity;
		contentView.findViewById(R.id.online_check).setOnClickListener(screen);
		contentView.findViewById(R.id.clear_cache).setOnClickListener(screen);
		// A CheckBox toggles itself before its click listener runs, so the activity sees the new
		// state and updateDebugButton saves that.
		debugButton.setOnClickListener(screen);
		contentView.findViewById(R.id.upload_log).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadLog();
			}
		});
	}

	/** Saves the debug switch as it stands and shows it. */
	public void updateDebugButton() {
		boolean on = debugButton.isChecked();
		AppPreferences.getInstance().putBoolean("debug_log", on);
		debugButton.setText(on ? "调试日志：开" : "调试日志：关");
	}

	public void clearCache() {
		try {
			// init runs before clear on each call; an exception from either shows the failure
			// toast instead.
			CacheManager.init(activity);
			CacheManager.clear();
			ToastUtil.show(activity, R.string.setting_clear_cache_success);
		} catch (Exception e) {
			ToastUtil.show(activity, R.string.setting_clear_cache_fail);
		}
	}

	/** Writes the kept error log to a file and uploads it to the log server. */
	private void uploadLog() {
		// Named after the package plus ".txt" in the app's files directory.
		File file = new File(activity.getFilesDir(), activity.getPackageName() + ".txt");
		try {
			Logger.export(file);
		} catch (Exception e) {
			uploadStatus.setText("日志上传失败");
			return;
		}
		uploadStatus.setText("正在上传日志");
		// The Handler binds to the thread calling uploadLog, the UI thread of the click, so the
		// status update runs there.
		new LogUploadTask(activity, ".txt", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 is taken as success; every other value shows failure.
				uploadStatus.setText(msg.what == 1 ? "日志上传成功" : "日志上传失败");
			}
		}).execute(file.getAbsolutePath());
	}
}
