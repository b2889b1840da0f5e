/*
 * Checks under Robolectric that the web screen loads the address given in its "url" extra and
 * closes from its left button. The load helper builds and sets up the activity, then reads back
 * the last URL the shadowed WebView was asked to load, so each assertion compares the address the
 * WebView actually received.
 */
package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obdera.chinaacc.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static String load(String url) {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url)).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void theUrlExtraIsLoadedAndTheBackButtonCloses() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
						.putExtra("url", "http://127.0.0.1:18080/page/onlineService.html")).setup().get();
		assertEquals("http://127.0.0.1:18080/page/onlineService.html",
				shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		// The left title-bar button is expected to finish the activity, and isFinishing reports
		// that straight after the click.
		activity.findViewById(R.id.leftButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aUrlWithoutSchemeGetsHttpAndAnHttpsUrlStaysAsItIs() {
		assertEquals("http://127.0.0.1:18080/page/flow.html", load("127.0.0.1:18080/page/flow.html"));
		assertEquals("https://127.0.0.1/page/flow.html", load("https://127.0.0.1/page/flow.html"));
	}
}
