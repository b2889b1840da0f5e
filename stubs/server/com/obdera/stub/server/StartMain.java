package com.obdera.stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.course.ui.MainTabActivity;
import com.obdera.chinaacc.phone.course.ui.ShadowSandboxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start command (README "Start"): starts the backend replacement, launches the manifest's
 * launcher as Android would and prints what the tab screen it opens shows (the home tab).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class StartMain {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("launcher: " + launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("started: " + next.getComponent().getClassName() + " fromSplash=" + next.getBooleanExtra("fromSplash", false));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		StartApp.idleUntil(() -> false, 1000);
		System.out.println("== MainTabActivity, tab \"course\": "
				+ main.getLocalActivityManager().getActivity("course").getClass().getSimpleName() + "\n" + StartApp.screen(main));
	}
}
