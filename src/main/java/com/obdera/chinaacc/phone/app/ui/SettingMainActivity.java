/*
 * Main settings screen that sends each item to its sub-screen or action. MainSettingView, created
 * in createContentView, supplies the layout and listeners. Every click comes to onClick, which
 * dispatches on the view id. Hidden items include a six-tap switch that turns off the download and
 * player checks, log export and upload, data recovery, and wiping all local data followed by a
 * restart.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.view.MainSettingView;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.chinaacc.phone.app.ui.widget.ShareBoardView;
import com.obdera.chinaacc.phone.app.ui.widget.dialog.LogExportDialog;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.frame.global.CacheManager;
import com.obdera.frame.global.LogUploadTask;
import com.obdera.frame.log.Logger;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * 设置首界面
 * 
 * 
 */
public class SettingMainActivity extends BaseUIActivity {

	@Override
	protected View createContentView() {
		// mainView is created here because the later hooks use it.
		mainView = new MainSettingView(SettingMainActivity.this);
		return mainView.getContentView();
	}

	@Override
	protected void initData() {
		// The update checker exists only from here on, so checkUpdate depends on initData having
		// run.
		updateChecker = new UpdateChecker(context, false);
		mainView.refresh();
		mainView.initOptions();
		mainView.getVersionText().setText("V" + PhoneUtil.getVersionName(SettingMainActivity.this));
	}

	@Override
	protected void setListeners() {
		mainView.setListeners();
		mainView.setItemListeners();
		mainView.setHiddenListeners();
	}

	@Override
	protected void initTitleBar() {
		titleBar.initButtons();
		titleBar.setTitle("设置");
		dialogListener = new SettingDialogListener(this);
	}

	private MainSettingView mainView;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.download_setting:
			openActivity(SettingDownloadActivity.class);
			break;
		case R.id.play_setting:
			openActivity(SettingPlayActivity.class);
			break;
		case R.id.inform_setting:
			openActivity(SettingInformActivity.class);
			break;
		case R.id.other_setting:
			openActivity(SettingHelpActivity.class);
			break;
		case R.id.aboutus_setting:
			openAbout(settingKeys[0]);
			break;
		case R.id.praise_setting:
			// Opens the store page for this package. If no app can handle the market link, the
			// exception is dropped and nothing happens.
			try {
				Uri marketUri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
			} catch (Exception e) {
			}
			break;
		case R.id.feedback_setting:
			openActivity(FeedbackActivity.class);
			break;
		case R.id.share_setting:
			shareApp();
			break;
		case R.id.detection_setting:
			checkUpdate();
			break;
		case R.id.hideButton:
			// 1秒内连续点击6次开启隐藏功能
			System.arraycopy(clickTimes, 1, clickTimes, 0,
					clickTimes.length - 1);
			// After the array is shifted left, the newest tap time goes last and is compared with
			// the oldest. Taps at 0, 150, 300, 450, 600 and 750 ms give 750 - 0 = 750 ≤ 1000, so
			// the checks are turned off. If the sixth tap comes at 1100 ms, 1100 > 1000 and
			// nothing happens.
			clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
			if ((SystemClock.uptimeMillis() - clickTimes[0]) <= 1000) {
				ToastUtil.show(this, "已开启隐藏功能");
				DownloadConfig.setCheckEnabled(false);
				PlayerConfig.setCheckEnabled(false);
			}
			break;
		case R.id.debugButton:
			mainView.toggleDebug();
			break;
		case R.id.logButton:
			exportLog();
			break;
		case R.id.net_setting:
			openNetwork();
			break;
		case R.id.device_info:
			openActivity(DeviceInfoActivity.class);
			break;
		case R.id.folder_test:
			openActivity(FileViewActivity.class);
			break;
		case R.id.returnButton:
			confirmClearData();
			break;
		case R.id.recoveryButton:
			// Recovery needs a logged-in user. It shows a loading dialog and runs the work on a
			// LogExportThread.
			if (StringUtil.isEmpty(PageExtra.getUid())) {
				ToastUtil.show(context, "请在登录状态下操作！");
				return;
			}
			showLoadingDialog("请耐心等待，数据恢复中...");
			new LogExportThread(this).start();
			break;
		default:
			break;
		}
	}

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	/**
	 * 日志导出
	 */
	private void exportLog() {
		// Does nothing when there is no SD card.
		if (!StorageUtil.isSdCardAvailable()) {
			return;
		}
		// The log file path is the external storage root plus the package name and ".txt"; a
		// package named a.b gives <root>/a.b.txt. The dialog shows this path and hands it to the
		// confirm callback.
		String path = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String packageName = PhoneUtil.getPackageInfo(context).packageName;
		String dirPath = path + File.separator + packageName + ".txt";
		LogExportDialog dialog = new LogExportDialog(context);
		dialog.show();
		dialog.setMessage(dirPath);
		dialog.setPath(dirPath);
		dialog.setOnConfirmListener(new LogExportCallback(this));
	}

	/**
	 * 上传log
	 */
	final void uploadLog() {
		if (!StorageUtil.isSdCardAvailable()) {
			return;
		}
		String path = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String packageName = PhoneUtil.getPackageInfo(context).packageName;
		// Uses the same file path as exportLog, so the upload sends the file an export wrote. The
		// task reports to uploadHandler, and release dismisses the progress dialog if it is still
		// open.
		String dirPath = path + File.separator + packageName + ".txt";

		new LogUploadTask(context, ".txt", uploadHandler).execute(dirPath);
		ProgressDialogHelper.show(context, "正在上传日志");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainView.refresh();
	}

	/**
	 * Tap times for the hidden button, oldest first. The six slots set the number of taps needed.
	 */
	long[] clickTimes = new long[6];

	@Override
	protected void release() {
		// Dismisses any upload progress dialog before the base release runs.
		ProgressDialogHelper.dismiss(context);
		super.release();
	}

	/**
	 * 返回按键的处理事件，退出当前界面
	 */
	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	/**
	 * 进入详情页面
	 */
	private void openAbout(String setting) {
		Intent intent = new Intent(this, AboutActivity.class);
		// Only the two keys in settingKeys open the about screen, passed as the "setting" extra;
		// any other string does nothing.
		if (setting.equals(settingKeys[0])) {
			Bundle bundle = new Bundle();
			bundle.putString("setting", settingKeys[0]);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (setting.equals(settingKeys[1])) {
			Bundle bundle = new Bundle();
			bundle.putString("setting", settingKeys[1]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		try {
			// The cache manager is initialised with this activity before clearing. Any exception
			// becomes a failure toast.
			CacheManager.init(this);
			CacheManager.clear();
			ToastUtil.show(this, R.string.setting_clear_cache_success);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, R.string.setting_clear_cache_fail);
		}
	}

	/***** 分享功能 *******/

	private void shareApp() {
		ShareBoardView.show(this);
	}

	/**
	 * Keys passed to AboutActivity under "setting": index 0 for "about", index 1 for "question".
	 */
	static final String[] settingKeys = { "about", "question" };

	/**
	 * 检测升级业务的实现
	 */

	private UpdateChecker updateChecker;

	/**
	 * 检测是否是最新
	 */
	private void checkUpdate() {
		if (NetUtil.isConnected(this)) {
			// The checker runs only when the device is connected and update info is present. With
			// empty update info, nothing is shown.
			if (StringUtil.isNotEmpty(PhoneUtil.getUpdateInfo(this))) {
				updateChecker.checkUpdate();
			}
		} else {
			ToastUtil.show(this, R.string.global_no_internet);
		}
	}

	/** 上传日志结果处理 */
	Handler uploadHandler = new UploadHandler(this);

	Runnable pendingTask = new PendingTaskRunnable(this);

	/**
	 * 打开网络设置界面
	 */
	public void openNetwork() {
		if (NetUtil.isConnected(this)) {
			startActivity(new Intent(this, NetWorkActivity.class));
		} else {
			Toast.makeText(this, "请先连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/** ***************************************** 清除应用的所有数据 ***************************************** */
	private void confirmClearData() {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		// The dialog is shown before its views are filled in. The confirm button's listener also
		// receives the dialog.
		confirmDialog.show();
		ConfirmDialog.ConfirmDialogViews confirmViews = confirmDialog.getViews();
		confirmViews.messageText
				.setText("此操作将永久删除该应用的所有本地数据，包括登录历史，缓存数据等，按确定删除。");
		confirmViews.confirmButton.setText("确定");
		confirmViews.confirmButton
				.setOnClickListener(new ClearDataConfirmListener(this, confirmDialog));
	}

	final void restartApp() {
		PackageManager localPackageManager = context
				.getPackageManager();
		// Starts the app's launch activity with CLEAR_TOP, so activities above it in the task are
		// removed.
		Intent intent = localPackageManager.getLaunchIntentForPackage(PhoneUtil
				.getAppPackageName(context));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Deletes the whole private data directory (/data/data/<package>). Errors are only logged.
	 */
	final void deletePrivateDir() {
		// The log line is reached only when the deletion did not throw.
		try {
			FileUtil.deleteDir(
					getApplicationInfo().dataDir);
			Logger.info(tag, "删除私有目录数据库");
		} catch (Exception e) {
			Logger.error(tag, e.getMessage());
		}
	}

}
