/*
 * Checks the question WebView: it loads its bundled page, exposes a JavaScript bridge named demo
 * whose openImage opens a picture in TouchActivity, and serves network pictures through its
 * WebViewClient. Both paths use a cache file in Android/ under external storage, named by
 * HashUtil.hash of the URL plus .gif. When that file exists, the local copy is used; otherwise
 * openImage passes the URL and the client downloads the picture.
 */
package com.obdera.chinaacc.phone.exam.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.obdera.chinaacc.phone.faq.ui.TouchActivity;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.DownloadBackend;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamViewTest {

	@Test
	public void aTappedPictureOpensFullScreenFromTheCacheWhenItIsThere() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExamView view = new ExamView(activity);
		assertEquals("file:///android_asset/ExamView.html", shadowOf(view).getLastLoadedUrl());
		ExamView.JavaScriptInterface page = (ExamView.JavaScriptInterface) shadowOf(view).getJavascriptInterface("demo");
		// openImage must carry @JavascriptInterface, because Android lets page script call only
		// annotated methods of an injected object.
		assertTrue(page.getClass().getMethod("openImage", String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));

		String url = "http://127.0.0.1:18080/faq/photo?id=1";
		page.openImage(url);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(TouchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(url, open.getStringExtra("image"));

		// Once the hashed cache file exists, openImage passes its local path instead of the URL.
		File cached = new File(Environment.getExternalStorageDirectory(), "Android/" + HashUtil.hash(url) + ".gif");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		page.openImage(url);
		assertEquals(cached.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("image"));
		// unescape must undo EscapeUtil.escape, so Chinese text and markup survive the round trip
		// unchanged.
		assertEquals("下列<b>正确</b>的是", page.unescape(com.obdera.lib.codec.EscapeUtil.escape("下列<b>正确</b>的是")));
	}

	@Test
	public void aNetworkPictureOfThePageIsShownFromTheCacheOrDownloadedFirst() throws Exception {
		// The backend must be running before the client asks for the uncached picture.
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExamView view = new ExamView(Robolectric.buildActivity(Activity.class).setup().get());
		String url = BackendServer.BASE + "/download/addon/q7.gif";
		File cached = new File(Environment.getExternalStorageDirectory(), "Android/" + HashUtil.hash(url) + ".gif");
		// not cached: downloaded on the WebView's own thread, then shown from the copy
		byte[] shown = Executors.newSingleThreadExecutor().submit(() ->
				shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url).getData().readAllBytes()).get();
		// The bytes returned through the client must equal the backend's file for that path.
		assertTrue(Arrays.equals(DownloadBackend.lectureFile("/download/addon/q7.gif"), shown));
		// With GIF written to the cache file, the client returns those cached bytes rather than
		// the server's.
		Files.write(cached.toPath(), new byte[] { 'G', 'I', 'F' });
		assertEquals("GIF", new String(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url).getData().readAllBytes()));
	}
}
