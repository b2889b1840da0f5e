/*
 * Checks what StartActivity does once StartApp launches it for a user, sid and domain, with the
 * stub backend server started before each test. It reads the portal URL loaded into the living_web
 * WebView and fetches that URL back. It also covers the dialer the page can open, the dialog shown
 * with no network, and how a room's signed arguments decide whether Welcome starts.
 */
package com.obdera.webcast.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.StartApp;
import com.obdera.stub.server.WebcastBackend;
import com.obdera.webcast.R;
import com.obdera.webcast.config.ApiUrl;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@Test
	public void showsThePortalOfTheHostsUser() throws Exception {
		WebcastBackend.addCourse("kj101", "初级会计实务", "王老师", "第一章");
		StartActivity start = StartApp.launch("tom", "sid-1", "chinaacc");

		String url = shadowOf((WebView) start.findViewById(R.id.living_web)).getLastLoadedUrl();
		// The URL is checked in two pieces because the value after t= changes on each launch and
		// sits between them.
		assertTrue(url, url.startsWith(ApiUrl.entryUrl + "?gotoURL=" + ApiUrl.gotoUrl + "&userName=tom&t="));
		assertTrue(url, url.contains("&domain=chinaacc&sid=sid-1&key="));
		// the portal accepts the URL's key and offers the rooms
		assertTrue(StartApp.fetch(url).contains(">初级会计实务</a>"));
	}

	@Test
	public void thePagesCallOpensTheDialer() {
		StartActivity start = StartApp.launch("tom", "sid-1", "chinaacc");
		// The permission is granted after launch but before startCall, so only the call itself
		// needs it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		start.startCall("01082318888");
		Intent dial = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01082318888", dial.getDataString());
	}

	@Test
	public void offlineShowsTheNetworkDialogInstead() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is made before launch, so the activity sees no connection from its
		// first check.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity start = StartApp.launch("tom", "sid-1", "chinaacc");

		assertEquals("当前网络不可用，请检查网络设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf((WebView) start.findViewById(R.id.living_web)).getLastLoadedUrl());
	}

	@Test
	public void aSignedRoomOpensWelcomeAndAWrongSignDoesNothing() throws Exception {
		WebcastBackend.addCourse("kj102", "经济法基础", "赵老师", "第二章");
		StartActivity start = StartApp.launch("amy", "sid-2", "chinaacc");
		String url = shadowOf((WebView) start.findViewById(R.id.living_web)).getLastLoadedUrl();
		String[] a = null;
		// Each portal call is an array whose index 6 is the course code; the loop keeps the last
		// call for kj102 and leaves a null if none matches, which would fail at the next
		// setUserInfo.
		for (String[] call : StartApp.portalCalls(url)) {
			a = call[6].equals("kj102") ? call : a;
		}

		// Only the sixth argument is spoiled, by flipping its first character: "0…" becomes "1…"
		// and anything else gets "0" in front of the rest, so for example "9a" becomes "0a".
		start.setUserInfo(a[0], a[1], a[2], a[3], a[4], (a[5].startsWith("0") ? "1" : "0") + a[5].substring(1), a[6]);
		// getNextStartedActivity consumes the intent it returns, so the check after the correct
		// call sees only what that call started.
		assertNull(shadowOf(start).getNextStartedActivity());

		start.setUserInfo(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
		Intent welcome = shadowOf(start).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
		assertEquals(a[4], welcome.getStringExtra("loginTime"));
	}
}
