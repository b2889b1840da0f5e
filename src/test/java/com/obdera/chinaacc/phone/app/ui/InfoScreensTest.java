/*
 * Builds the about, protocol, question, device info, file browser and feedback screens one by one
 * and asserts what each shows or sends. WebView pages are checked through the shadow's last loaded
 * URL against the protocol and flow properties from ConfigManager. Feedback is checked against the
 * records AppBackend keeps, located by the list size taken before the click. Small helpers build
 * activities, make intents, read text views and read the latest alert dialog's message.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.frame.config.ConfigManager;
import com.obdera.stub.server.AppBackend;
import com.obdera.stub.server.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	/**
	 * Runs the full setup lifecycle and returns the activity; the intent's extras decide which
	 * content the screen shows.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each refused submission replaces the latest alert dialog, so this reads the message of the
	 * step just performed.
	 */
	private static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aboutShowsTheVersionAndTheProtocolPage() {
		// The setting extra picks the variant: about shows the version and name, while register
		// shows the protocol page.
		AboutActivity about = start(AboutActivity.class, intent(AboutActivity.class).putExtra("setting", "about"));
		assertEquals("关于我们", text(about, R.id.titlebarTextView));
		assertEquals("版本号：1.0", text(about, R.id.appcode));
		assertEquals("中华会计网校", text(about, R.id.about_text1));

		String protocol = ConfigManager.getInstance().getProperties().getProperty("protocol");
		AboutActivity terms = start(AboutActivity.class, intent(AboutActivity.class).putExtra("setting", "register"));
		ViewGroup content = (ViewGroup) terms.findViewById(R.id.about_linerlayout);
		// The WebView is the last child added to the layout, so the test takes the last child
		// rather than looking it up by id.
		WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(protocol, shadowOf(page).getLastLoadedUrl());

		// The title extra passed here is not what the screen shows; the assertion below expects
		// the screen's own title.
		ProtocolActivity web = start(ProtocolActivity.class, intent(ProtocolActivity.class).putExtra("title", "协议"));
		assertEquals("中华会计网校服务条款", text(web, R.id.titlebarTextView));
		content = (ViewGroup) web.findViewById(R.id.about_linerlayout);
		assertEquals(protocol, shadowOf((WebView) content.getChildAt(content.getChildCount() - 1)).getLastLoadedUrl());

		String flow = ConfigManager.getInstance().getProperties().getProperty("flow");
		// The page extra carries the URL the WebView loads.
		QuestionActivity faq = start(QuestionActivity.class, intent(QuestionActivity.class).putExtra("page", flow)
				.putExtra("title", "常见问题"));
		assertEquals("常见问题", text(faq, R.id.titlebarTextView));
		assertEquals(flow, shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void deviceInfoListsDeviceMemoryAndStorage() {
		// turned (recreated), the screen shows its rows again
		DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent(DeviceInfoActivity.class)).setup()
				.recreate().get();
		// Each row is a child view holding a description and a content text view; keys collects
		// the descriptions in row order.
		ViewGroup rows = (ViewGroup) info.findViewById(R.id.device_layout);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			keys.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_desc)).getText().toString());
		}
		assertEquals("设备信息", text(info, R.id.titlebarTextView));
		assertTrue(keys.toString(), keys.contains("设备名称") && keys.contains("手机内存") && keys.contains("可用内存")
				&& keys.contains("内置存储可用大小"));
		// If that row is missing, indexOf gives -1, getChildAt returns null, and the test fails on
		// the findViewById call.
		TextView size = (TextView) rows.getChildAt(keys.indexOf("内置存储大小")).findViewById(R.id.tv_content);
		// Accepts a number with an optional unit prefix, such as "12.5 GB" or "512 B".
		assertTrue(size.getText().toString().matches("[0-9.]+ [kMGT]?B"));
	}

	@Test
	public void fileBrowserListsOpensAndDeletes() throws Exception {
		// Builds a tree under cdel: a docs folder holding a.txt, with b.txt beside it, so the root
		// lists two entries.
		File root = new File(Environment.getExternalStorageDirectory(), "cdel");
		assertTrue(new File(root, "docs").mkdirs());
		assertTrue(new File(root, "docs/a.txt").createNewFile());
		File b = new File(root, "b.txt");
		assertTrue(b.createNewFile());

		FileViewActivity browser = start(FileViewActivity.class, intent(FileViewActivity.class));
		ListView list = (ListView) browser.findViewById(R.id.file_list_view);
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 is the docs folder; clicking it descends, after which currentFiles holds
		// a.txt.
		list.performItemClick(null, 0, 0);
		assertEquals("a.txt", browser.currentFiles.get(0).getName());
		// Clicking a file starts a view intent whose MIME type follows the .txt extension.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());

		// The left button returns to the parent folder, restoring the two entries.
		browser.findViewById(R.id.leftButton).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is b.txt. A long click asks for confirmation, and the file is deleted only
		// after the confirm button is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		dialog.getViews().confirmButton.performClick();
		assertFalse(b.exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		FeedbackActivity feedback = start(FeedbackActivity.class, intent(FeedbackActivity.class));
		((EditText) feedback.findViewById(R.id.feedbackMessageEditText)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.feedbackPhoneEditText)).setText("12345678");
		// The new record lands at this index, so feedback left by other tests does not affect the
		// check.
		int before = AppBackend.feedbacks.size();
		feedback.findViewById(R.id.rightButton).performClick();
		Wait.until(() -> AppBackend.feedbacks.size() > before);
		// The stored record carries the typed message under content and the phone under phone.
		assertEquals("希望增加夜间模式", AppBackend.feedbacks.get(before).get("content"));
		assertEquals("12345678", AppBackend.feedbacks.get(before).get("phone"));
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("反馈已提交，感谢您的意见！", lastDialogMessage());
	}

	@Test
	public void feedbackIsRefusedEmptyWithABadPhoneAndOffline() {
		FeedbackActivity feedback = start(FeedbackActivity.class, intent(FeedbackActivity.class));
		int before = AppBackend.feedbacks.size();
		feedback.findViewById(R.id.rightButton).performClick();
		// With an empty message, the content check fails first.
		assertEquals("请输入反馈内容", lastDialogMessage());

		((EditText) feedback.findViewById(R.id.feedbackMessageEditText)).setText("有问题");
		((EditText) feedback.findViewById(R.id.feedbackPhoneEditText)).setText("13800138000");
		// This 11-digit number is refused here, while the 8-digit number in the previous test was
		// accepted.
		feedback.findViewById(R.id.rightButton).performClick();
		assertEquals("联系电话格式不正确", lastDialogMessage());

		((EditText) feedback.findViewById(R.id.feedbackPhoneEditText)).setText("");
		ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen report that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		feedback.findViewById(R.id.rightButton).performClick();
		assertEquals("请先连接网络", lastDialogMessage());
		// Runs pending main-thread tasks, so a queued send would have happened before the count is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		// None of the three refused submissions reached the backend.
		assertEquals(before, AppBackend.feedbacks.size());
	}
}
