/*
 * Exercises the sub-screens of settings: download options with the folder picker, play options,
 * message options, and help with its cache, log and network tools. Each test builds the screen
 * from a fresh intent and clicks through it. It then checks stored config, shown text, toasts, and
 * records that AppBackend collected. setUp starts the backend and marks external storage as
 * mounted, and single tests override the storage or network state. Asynchronous results, such as
 * the log upload and the network page, are awaited with Wait.until.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.stub.server.AppBackend;
import com.obdera.stub.server.BackendServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	/**
	 * Storage is mounted by default here, because the download and picker tests need a writable
	 * root. withoutStorageThePickerStaysClosed overrides this before it builds its screen.
	 */
	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * With no active network, the help screen refuses to open the network check.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void downloadSettingsSetWifiOnlyAndPickAFolderOnTheStorage() {
		SettingDownloadActivity settings = start(SettingDownloadActivity.class);
		CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.download_wifi_only);
		// Wi-Fi only starts out checked. Clicking the whole row, not just the box, turns it off in
		// DownloadConfig.
		assertTrue(wifiOnly.isChecked());
		settings.findViewById(R.id.download_wifi_row).performClick();
		assertFalse(DownloadConfig.isWifiOnly());

		settings.findViewById(R.id.download_path).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(PathActivity.class.getName(), pick.getComponent().getClassName());

		// The picker is built from the exact intent the settings screen sent, so it sees any
		// extras that screen added.
		PathActivity picker = Robolectric.buildActivity(PathActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.fileListView);
		// Item 0 of the picker's adapter is a path string, and it must name an existing directory.
		String root = (String) list.getAdapter().getItem(0);
		assertTrue(root, new File(root).isDirectory());
		// The row view is built through the adapter so its select button can be clicked directly.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.path_select).performClick();
		assertTrue(picker.isFinishing());
		// Result code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1). The save path is stored
		// by the picker itself before it finishes.
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals(root, AppConfig.getInstance().getSavePath());

		// Robolectric does not pass the picker's result back on its own, so it is delivered here
		// with the same code. The settings screen then shows the stored path.
		shadowOf(settings).receiveResult(pick, 1, new Intent());
		assertEquals(root, text(settings, R.id.download_path_text));
	}

	@Test
	public void aFolderThatCannotBeListedShowsEmpty() {
		PathActivity picker = start(PathActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.fileListView);
		File root = new File((String) list.getAdapter().getItem(0));
		// File.delete removes a directory only when it is empty, so this also asserts that the
		// root had no contents. Clicking it afterwards makes the picker list a folder that no
		// longer exists.
		assertTrue(root.delete());
		list.performItemClick(null, 0, 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void withoutStorageThePickerStaysClosed() {
		// Set before the screen is built, so the path click finds storage missing and shows a
		// toast instead of opening the picker.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SettingDownloadActivity settings = start(SettingDownloadActivity.class);
		settings.findViewById(R.id.download_path).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals("SD卡不可用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playSettingsOfferWhatTheDeviceSupports() throws Exception {
		SettingPlayActivity play = start(SettingPlayActivity.class);
		// the Vitamio stand-in reports the device unsupported: system player only, no speed plugin
		assertFalse(play.findViewById(R.id.player_vitamio).isEnabled());
		assertTrue(((RadioButton) play.findViewById(R.id.player_system)).isChecked());
		assertFalse(play.findViewById(R.id.play_plugin_switch).isEnabled());
		assertEquals("当前设备不支持变速播放", text(play, R.id.play_speed_status));

		// The text-size click opens a dialog. Its content view's first child holds the options,
		// and the fourth child (index 3) selects the size shown as 大.
		play.findViewById(R.id.rl_jiangyi_text_size).performClick();
		ViewGroup options = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		options.getChildAt(3).performClick();
		assertEquals("大", text(play, R.id.jiangyi_text_size_value));

		// a finished plugin download goes to install, which the stand-in refuses
		play.sendBroadcast(new Intent("com.obdera.libarm.downlaod").putExtra("cmd", 8));
		// The toast arrives through the broadcast and the install attempt, so the test polls for
		// it and does not assert at once.
		Wait.until(() -> "安装变速插件失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void messageSettingsAreSavedAndReadBack() {
		SettingInformActivity inform = start(SettingInformActivity.class);
		assertTrue(((CheckBox) inform.findViewById(R.id.inform_push)).isChecked());
		// Turning push off and then finishing lets a second instance show whether the choice was
		// saved. Sound, which was not touched, must still read as checked.
		inform.findViewById(R.id.inform_push).performClick();
		inform.finish();

		SettingInformActivity again = start(SettingInformActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.inform_push)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.inform_sound)).isChecked());
	}

	@Test
	public void helpChecksNetworkClearsCacheAndUploadsTheLog() throws Exception {
		SettingHelpActivity help = start(SettingHelpActivity.class);
		// A file in the cache directory must be gone after clear_cache.
		File cached = new File(help.getCacheDir(), "page.cache");
		assertTrue(cached.createNewFile());
		help.findViewById(R.id.clear_cache).performClick();
		assertFalse(cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		// AppBackend.logUploads is static and may already hold entries, so only entries past this
		// index belong to this click.
		int before = AppBackend.logUploads.size();
		help.findViewById(R.id.upload_log).performClick();
		Wait.until(() -> AppBackend.logUploads.size() > before);
		// Element 1 of the upload record carries the uploaded text, which must include the logged
		// error line.
		assertTrue(AppBackend.logUploads.get(before)[1].contains("调试日志上传错误信息 12"));
		Wait.until(() -> "日志上传成功".equals(text(help, R.id.upload_status)));

		help.findViewById(R.id.online_check).performClick();
		Intent check = shadowOf(help).getNextStartedActivity();
		assertEquals(NetWorkActivity.class.getName(), check.getComponent().getClassName());
		// The network check screen is built from the intent help started. Its webView field is
		// read directly, and the test waits until the page has been loaded with
		// loadDataWithBaseURL.
		NetWorkActivity network = Robolectric.buildActivity(NetWorkActivity.class, check).setup().get();
		Wait.until(() -> shadowOf(network.webView).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(network.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("会员服务器：正常") && page.contains("检测结果已上报"));
		// The check also reports its results to the backend. The last network log recorded must
		// start with the portal's status.
		assertTrue(AppBackend.networkLogs.get(AppBackend.networkLogs.size() - 1).startsWith("portal：正常"));
	}

	@Test
	public void offlineTheNetworkCheckDoesNotOpen() {
		// The network is dropped before the help screen is built, so its check finds no
		// connection.
		offline();
		SettingHelpActivity help = start(SettingHelpActivity.class);
		help.findViewById(R.id.online_check).performClick();
		assertNull(shadowOf(help).getNextStartedActivity());
		assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
	}
}
