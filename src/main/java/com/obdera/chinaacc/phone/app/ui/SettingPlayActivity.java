/*
 * Runs the playback settings screen and tracks the speed-change plugin as it downloads and
 * installs. A PlaySettingsView builds and refreshes the settings UI, and two of its rows open
 * option dialogs for the reader's text size and background colour. Plugin progress arrives as
 * broadcasts on one action, each carrying an integer "cmd" extra, and the receiver turns each code
 * into a status label. When the download finishes, checkVitamioPlugin checks what is present and
 * runs the install. It reports the result by broadcasting on the same action, so the receiver also
 * handles the install outcome.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.view.OptionDialog;
import com.obdera.chinaacc.phone.app.view.PlaySettingsView;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.player.task.VitamioInstallThread;
import com.obdera.classroom.cwarepackage.download.DownloadPathUtil;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.widget.ToastUtil;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;

/**
 * 播放设置
 */
public class SettingPlayActivity extends BaseUIActivity {

	/**
	 * Created in createContentView and used by every later callback, so the base class must call
	 * createContentView before initData, setListeners and onResume.
	 */
	PlaySettingsView settingsView;

	@Override
	protected View createContentView() {
		settingsView = new PlaySettingsView(this);
		return settingsView.getView();
	}

	@Override
	protected void initData() {
		settingsView.refresh();
	}

	@Override
	protected void setListeners() {
		settingsView.initViews();
		settingsView.setListeners();
		settingsView.initState();
	}

	@Override
	protected void initTitleBar() {
		titleBar.showBackButton();
		titleBar.setTitle("播放设置");
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	/**
	 * Only the two reader rows open a dialog here. Every click, matched or not, is then passed on
	 * to the base class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_jiangyi_text_size:
			showTextSizeDialog();
			break;
		case R.id.rl_jiangyi_background_color:
			showBackgroundColorDialog();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	// -------------vitamio变速插件------------------------
	private AddonDownloadReceiver downloadReceiver;
	/**
	 * Local copy of the download state. Every change is written through to AppConfig so the flag
	 * is kept outside this activity too.
	 */
	private boolean downloading = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume as well as in initData, so the view shows state that changed
		// while the screen was hidden.
		settingsView.refresh();
		registerDownloadReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * Listens on the same action that sendCommand broadcasts, so install results take the same
	 * path as download progress.
	 */
	private void registerDownloadReceiver() {
		downloadReceiver = new AddonDownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obdera.libarm.downlaod");
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * Handles the codes -1 (download failed), 5 (progress), 8 (download done), 11 (installing), 13
	 * (installed) and 12 (install failed). Any other code is ignored.
	 */
	public class AddonDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a cmd extra falls back to -1 and is handled as a download
			// failure.
			int cmd = intent.getIntExtra("cmd", -1);
			switch (cmd) {
			case -1:
				settingsView.pluginBusy = false;
				settingsView.setPluginStatus("下载失败");
				downloading = false;
				AppConfig.getInstance().setPluginDownloading(downloading);
				break;
			case 5:
				downloading = true;
				AppConfig.getInstance().setPluginDownloading(downloading);
				// 现在下载百分比
				String percentString = intent
						.getStringExtra("percent");
				// The percent string is shown with "%" appended, so "42" is displayed as "42%".
				settingsView.setPluginStatus(percentString + "%");
				break;
			case 8:// download ok,install now
				downloading = false;
				AppConfig.getInstance().setPluginDownloading(downloading);
				// The download is complete, so the install check starts here. Its answer comes
				// back later as code 13 or 12.
				checkVitamioPlugin();
				break;
			case 11:
				settingsView.setPluginStatus("正在安装");
				// Only the label changes here. The downloading flag is written back with whatever
				// value it already had.
				AppConfig.getInstance().setPluginDownloading(downloading);
				break;
			case 13:// install libarm ok ,show is installed
				AppConfig.getInstance().setPluginDownloading(downloading);
				// After a successful install the plugin no longer needs downloading, the busy flag
				// is cleared and the plugin switch is unchecked.
				AppConfig.getInstance().setPluginDownloadRequired(false);
				settingsView.pluginBusy = false;
				settingsView.setPluginStatus("已安装");
				settingsView.setPluginSwitchChecked(false);
				downloading = false;
				ToastUtil.show(SettingPlayActivity.this.context, "已安装变速插件");
				break;
			case 12:
				try {
					downloading = false;
					AppConfig.getInstance().setPluginDownloading(downloading);
					settingsView.pluginBusy = false;
					// Deletes the downloaded libarm.so from the download directory so a retry does
					// not reuse it. An exception here is only printed, and the failure toast still
					// shows.
					String fullpath = DownloadPathUtil.getDownloadPath(null)
							+ File.separator + "libarm.so";
					File file = new File(fullpath);
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.show(SettingPlayActivity.this.context, "安装变速插件失败，请重试！");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Acts only when the player library is absent. It installs only if the ARM library exists, the
	 * "hasVitamio" property equals "true" and the CPU is supported. Any other branch broadcasts
	 * 12. If the player library is already present, nothing is broadcast.
	 */
	private void checkVitamioPlugin() {
		if (!Vitamio.hasLibPlayer(context)) {// arm库文件不存在
			if (Vitamio.hasLibARM(context)) {
				String vitamio = ConfigManager.getInstance().getProperties()
						.getProperty("hasVitamio");
				if (vitamio.equals("true")) {
					if (CPUUtils.isVitamioSupport()) {
						// The install runs on its own thread. Because the receiver is registered
						// without a handler, the result broadcast is delivered back on the main
						// thread.
						new VitamioInstallThread(context) {
							@Override
							public void run() {
								super.run();
								// 13 is sent once the install has finished with the player library
								// in place, 12 when it failed.
								sendCommand(Vitamio.hasLibPlayer(SettingPlayActivity.this) ? 13 : 12);
							}
						}.start();

					} else {
						sendCommand(12);
					}
				} else {
					sendCommand(12);
				}
			} else {
				sendCommand(12);
			}
		}
	}

	/**
	 * Sends a global broadcast with the same action and extra name as the download messages. The
	 * receiver cannot tell the two sources apart.
	 */
	private void sendCommand(int cmd) {
		Intent intent = new Intent();
		intent.setAction("com.obdera.libarm.downlaod");
		intent.putExtra("cmd", cmd);
		sendBroadcast(intent);
	}

	// 显示字体大小选择
	private void showTextSizeDialog() {
		OptionDialog dialog = new OptionDialog(context, R.style.MyDialogStyle);
		dialog.show();
		// Five size labels under the key "font", from extra small to extra large.
		dialog.setOptions("font", new TextSizeSelectListener(this,dialog), "超小", "小", "中", "大",
				"超大");
	}

	// 显示背景颜色选择
	private void showBackgroundColorDialog() {
		OptionDialog dialog = new OptionDialog(context, R.style.MyDialogStyle);
		dialog.show();
		// Four background colours under the key "background": white, orange, light green and light
		// blue.
		dialog.setOptions("background", new BackgroundColorSelectListener(this,dialog), "白色",
				"橙色", "浅绿色", "浅蓝色");
	}

}
