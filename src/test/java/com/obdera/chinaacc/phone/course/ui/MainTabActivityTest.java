/*
 * Launches the app the way the launcher does: the splash screen starts the tab host and finishes.
 * The tests then check the home tab, double-back to exit, and which tab screens the tab buttons
 * load. The tab host embeds each screen through its LocalActivityManager, and tab reads a screen
 * back by its tag. The session statics in PageExtra are cleared before and after each test, so
 * every test starts logged out. The test class runs with ShadowSandboxAuthority installed.
 */
package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.LoginActivity;
import com.obdera.chinaacc.phone.app.ui.PersonalActivity2;
import com.obdera.chinaacc.phone.app.ui.SettingMainActivity;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class MainTabActivityTest {

	/**
	 * The backend is started before each launch.
	 */
	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		// the session's statics outlive a test: each test starts logged out
		PageExtra.setUid("");
		// Clearing the session before each test means each test starts logged out.
		PageExtra.setLoggedIn(false);
	}

	/**
	 * Cleared again after each test, for any class that runs next.
	 */
	@After
	public void logOut() {
		PageExtra.setUid("");
		PageExtra.setLoggedIn(false);
	}

	/** The launcher opens the tab screen as a start from the splash and closes. */
	static MainTabActivity launch() {
		// The splash finishes during setup and starts MainTabActivity. The tab host is built from
		// that intent, so it sees whatever the splash put in it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/**
	 * Returns the embedded screen started under that tag, or null if that tab was never created.
	 */
	static Activity tab(MainTabActivity main, String id) {
		return main.getLocalActivityManager().getActivity(id);
	}

	@Test
	public void launcherShowsTheHomeTabAndBackTwiceExits() {
		MainTabActivity main = launch();
		// fromSplash is a static flag that the launch through the splash has set.
		assertTrue(MainTabActivity.fromSplash);
		HomeMainActivity home = (HomeMainActivity) tab(main, "course");
		assertEquals(main.getString(R.string.site_name),
				((TextView) home.findViewById(R.id.titlebarTextView)).getText().toString());
		// While logged out, the home tab's right button offers login.
		assertEquals("登录", ((TextView) home.findViewById(R.id.rightButton)).getText().toString());
		// The first back press leaves the screen open and only the second one finishes it, so a
		// single press cannot exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabsOpenTheirScreensAndFaqNeedsLogin() {
		MainTabActivity main = launch();
		// While logged out, the FAQ tab opens LoginActivity and its tab screen is never created.
		main.findViewById(R.id.faqText).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, tab(main, "faq"));
		main.findViewById(R.id.msgText).performClick();
		// The other three tabs do load their screens. The msg tag holds PersonalActivity2 and the
		// setting tag holds SettingMainActivity.
		assertTrue(tab(main, "msg") instanceof PersonalActivity2);
		main.findViewById(R.id.settingText).performClick();
		assertTrue(tab(main, "setting") instanceof SettingMainActivity);
		main.findViewById(R.id.courseText).performClick();
		assertTrue(tab(main, "course") instanceof HomeMainActivity);
	}
}
