/*
 * Runs the web-based chat screen under Robolectric. Before each test, the stub server starts, its
 * messages are cleared and the uid and sid are set. The first test drives the JavaScript interface
 * the page sees as "app": it opens the picture chooser and answers the pick intent with a small
 * file. It then checks that the bytes reach the stub upload store and that the page gets a
 * javascript callback carrying the file's URL. Finally it opens that URL in the large-image
 * screen. The second test removes the active network so that the error layout shows, then restores
 * it and taps retry.
 */
package com.obdera.chinaacc.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.MessageBackend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatWebActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MessageBackend.reset();
		PageExtra.setUid("student2");
		PageExtra.setSid("sid-2");
		// Robolectric's minimum record buffer is half the sample rate in bytes, which at 44.1 kHz is no
		// whole number of 16-bit stereo frames; at 8 kHz it is, as a device's always is.
		ChatWebActivity.sampleRate = 8000;
	}

	@Test
	public void aPickedPictureIsUploadedHandedToThePageAndShownLarge() throws Exception {
		ChatWebActivity chat = ChatMsgActivityTest.start(ChatWebActivity.class,
				ChatMsgActivityTest.intent(ChatWebActivity.class).putExtra("from", "personal"));
		WebView web = (WebView) chat.findViewById(R.id.base_web_wenView);
		String page = shadowOf(web).getLastLoadedUrl();
		// The URL carries utype 5, from=ydkt and the sid set in setUp. The device id after it is
		// not fixed, so only the prefix is compared.
		assertTrue(page, page.startsWith(BackendServer.BASE + "/user/chat/web?utype=5&from=ydkt&sid=sid-2&deviceID="));

		ChatWebActivity.JavaScriptInterface app = (ChatWebActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("app");
		app.openImg();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 1 of the chooser dialog is the one that starts an ACTION_PICK request, as the next
		// assertion checks.
		shadowOf(items).performItemClick(1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File photo = new File(chat.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Five bytes beginning with the JPEG start marker 0xFF 0xD8. The upload check below
			// expects exactly this length.
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		}
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload finishes asynchronously, so the test waits for the callback URL instead of
		// asserting at once.
		Wait.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:appCallback('pic'"));
		MessageBackend.Upload upload = MessageBackend.uploads().get(0);
		assertEquals("sid-2", upload.sid);
		assertEquals(5, upload.data.length);
		// n=0 because this is the first upload since MessageBackend.reset in setUp.
		String url = BackendServer.BASE + "/user/chat/file?n=0";
		assertEquals("javascript:appCallback('pic','" + url + "')", shadowOf(web).getLastLoadedUrl());

		app.bigImg(url);
		Intent big = shadowOf(chat).getNextStartedActivity();
		ChatWebImgActivity image = ChatMsgActivityTest.start(ChatWebImgActivity.class, big);
		WebView imageView = (WebView) image.findViewById(R.id.imag);
		assertEquals(url, shadowOf(imageView).getLastLoadedUrl());
		// The large image stays hidden until its WebChromeClient reports 100 percent progress.
		assertEquals(View.GONE, imageView.getVisibility());
		shadowOf(imageView).getWebChromeClient().onProgressChanged(imageView, 100);
		assertEquals(View.VISIBLE, imageView.getVisibility());
	}

	@Test
	public void withoutANetworkTheErrorViewShowsAndItsRetryLoadsThePage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved before it is cleared, so it can be put back before the
		// retry.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ChatWebActivity chat = ChatMsgActivityTest.start(ChatWebActivity.class, ChatMsgActivityTest.intent(ChatWebActivity.class));
		WebView web = (WebView) chat.findViewById(R.id.base_web_wenView);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.web_error_layout).getVisibility());
		// With no active network the activity shows its error layout and loads no URL at all.
		assertEquals(null, shadowOf(web).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(network);
		chat.findViewById(R.id.web_error_retry).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.web_error_layout).getVisibility());
		// Unlike the first test, whose intent carried from=personal, this URL starts with
		// from=ydkt directly after the path.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(BackendServer.BASE + "/user/chat/web?from=ydkt&sid=sid-2"));
	}
}
