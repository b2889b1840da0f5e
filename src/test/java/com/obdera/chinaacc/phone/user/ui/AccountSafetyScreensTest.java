/*
 * Covers two account-safety screens for a freshly created, logged-in stub account. The
 * do-not-disturb screen loads the reminder state from the backend, sends a change when it stops,
 * and links its two switches. The device-history screen lists the devices that logged in, newest
 * first, and refuses when the stored history key does not verify. Each test makes its own account,
 * and teardown logs the session out.
 */
package com.obdera.chinaacc.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.frame.config.ConfigManager;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSafetyScreensTest {

	private String uid;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// The nanoTime suffix keeps the user name unique, because accounts added by other tests
		// stay in the stub backend. The returned uid is the session's user.
		uid = AccountBackend.addAccount("safe_" + System.nanoTime(), "secret1", "13600000001");
		PageExtra.setUid(uid);
		PageExtra.setLoggedIn(true);
	}

	/** The session's fields outlive the test's application: log out for the tests that follow. */
	@After
	public void tearDown() {
		PageExtra.setLoggedIn(false);
		PageExtra.setUid("");
	}

	/**
	 * Logs in straight against the stub endpoint with a device id and name, so the backend records
	 * a device. The body is read and thrown away. The values are not URL-encoded, so they must be
	 * plain ASCII.
	 */
	private static void loginFrom(String user, String mid, String device) throws Exception {
		String url = ConfigManager.getInstance().getProperties().getProperty("LOGIN_URL") + "?username=" + user
				+ "&password=secret1&mid=" + mid + "&deviceName=" + device;
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void doNotDisturbLoadsTheReminderStateAndSendsItsChange() throws Exception {
		// Reminder "2" is the state under which the reminder switch must load unchecked.
		AccountBackend.account(uid).reminder = "2";
		ActivityController<FangDaRaoActivity> controller = Robolectric.buildActivity(FangDaRaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FangDaRaoActivity.class)).setup();
		FangDaRaoActivity screen = controller.get();
		CheckBox xbb = (CheckBox) screen.findViewById(R.id.xbb_switch);
		// Waits until both the switch and the screen's stored initial state reflect the loaded
		// value.
		Wait.until(() -> !xbb.isChecked() && !screen.initialChecked);
		assertEquals("防打扰", ((TextView) screen.findViewById(R.id.bar_title)).getText().toString());

		xbb.setChecked(true);
		// Turning the switch on sends nothing by itself. The change is sent when the screen stops,
		// and the backend then holds "1".
		controller.pause().stop();
		Wait.until(() -> "1".equals(AccountBackend.account(uid).reminder));

		CheckBox fdr = (CheckBox) screen.findViewById(R.id.fdr_switch);
		fdr.setChecked(true);
		// Turning on do-not-disturb disables and unchecks the reminder switch.
		assertFalse(xbb.isEnabled() || xbb.isChecked());
		// The saved reminder setting stays on, and that lets the switch come back checked when
		// do-not-disturb is turned off.
		assertTrue(AppConfig.getInstance().isXbbOn());
		fdr.setChecked(false);
		assertTrue(xbb.isEnabled() && xbb.isChecked());
	}

	@Test
	public void historyDevicesListsTheDevicesThatLoggedIn() throws Exception {
		String user = AccountBackend.account(uid).userName;
		loginFrom(user, "mid-a", "PhoneA");
		loginFrom(user, "mid-b", "PhoneB");
		// Opening the screen twice must give the same two devices both times.
		for (int round = 0; round < 2; round++) {
			HistotyDeviceActivity screen = Robolectric.buildActivity(HistotyDeviceActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), HistotyDeviceActivity.class)).setup().get();
			Wait.until(() -> screen.deviceAdapter != null);
			assertEquals(2, screen.listView.getAdapter().getCount());
			// PhoneB logged in last and is listed first.
			assertEquals("PhoneB", screen.deviceAdapter.getItem(0).getName());
			assertEquals("历史登录设备", screen.titleView.getText().toString());
		}

		// A forged history key in preferences makes the check fail: a 校验失败 toast and no adapter.
		AppPreferences.getInstance().putString("history_device_key", "forged");
		HistotyDeviceActivity refused = Robolectric.buildActivity(HistotyDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HistotyDeviceActivity.class)).setup().get();
		Wait.until(() -> "校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, refused.deviceAdapter);
	}
}
