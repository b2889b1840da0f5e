/*
 * Drives the home screen under Robolectric, once logged out and once logged in, and checks which
 * screen each menu row, title-bar button and page button starts. The session lives in PageExtra
 * statics, which tearDown resets after each test so one test's login does not leak into the next.
 * The start helper builds the activity through its full setup lifecycle. The next helper pops one
 * started intent from the shadow, so a second call returns the following intent or null.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.Request;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.faq.daytest.DayTestMain;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.player.PlayController;
import com.obdera.chinaacc.phone.user.ui.InformationActivity;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.CourseBackend;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@After
	public void tearDown() {
		PageExtra.setLoggedIn(false);
		PageExtra.setUid("");
	}

	/**
	 * Uses an explicit intent and runs setup (create, start, resume), so the views exist and any
	 * navigation done on first show has already happened before the test reads them.
	 */
	private static ActivityController<HomeActivity> start() {
		return Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class))
				.setup();
	}

	/**
	 * getNextStartedActivity removes the intent it returns; the tests rely on this when they
	 * assert null to prove nothing further was started.
	 */
	private static Intent next(HomeActivity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void loggedOutTheMenuOpensItsScreensAndLoginAndCheckInLeadToTheLogin() {
		HomeActivity screen = start().get();
		assertEquals("中华会计网校", ((TextView) screen.findViewById(R.id.bar_title)).getText().toString());
		ListView menu = (ListView) screen.findViewById(R.id.mainListView);
		assertEquals(6, menu.getCount());
		// The expected target for each menu row, by position; null marks a row that starts no
		// activity. The six entries match the row count asserted above.
		Class<?>[] screens = { DayTestMain.class, InformationActivity.class, FaqMainActivity.class, null, AuditionActivity.class,
				MajorActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The row index doubles as the id. The assertion message is the row's text, so a
			// failure names the row.
			menu.performItemClick(null, i, i);
			Intent opened = next(screen);
			assertEquals(menu.getItemAtPosition(i).toString(), screens[i] == null ? null : screens[i].getName(),
					opened == null ? null : opened.getComponent().getClassName());
		}

		screen.findViewById(R.id.bar_right).performClick();
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
		// When logged out, the right page button shows a confirm dialog instead of navigating, and
		// confirming it leads to login.
		screen.findViewById(R.id.pageRightButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
		dialog.findViewById(R.id.confirm_ok).performClick();
		Intent login = next(screen);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of true makes this fail if the extra is absent, so it proves autoLogin was
		// sent as false.
		assertFalse(login.getBooleanExtra("autoLogin", true));
		// Confirming the dialog started only the login intent.
		assertNull(next(screen));
	}

	@Test
	public void loggedInTheDiscountOpensOnceCheckInOpensAndTheCourseToContinuePlaysWhenFreeOrBought() throws Exception {
		// The nanoTime suffix gives each run its own uid, so backend records from other runs
		// cannot match it.
		String uid = "home" + System.nanoTime();
		PageExtra.setUid(uid);
		PageExtra.setLoggedIn(true);
		// Marks lecture 10192 as studied, which is what gives the left page button its continue
		// label.
		CourseBackend.studied(uid, "10192");
		ActivityController<HomeActivity> controller = start();
		HomeActivity screen = controller.get();
		// The discount screen opens on first show.
		assertEquals(DiscountActivity.class.getName(), next(screen).getComponent().getClassName());
		// A pause and resume must not open the discount screen again, hence the null check that
		// follows.
		controller.pause().resume();
		assertNull(next(screen));
		// When logged in, the title bar's login button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.bar_right).getVisibility());
		screen.findViewById(R.id.pageRightButton).performClick();
		assertEquals(SignInActivity.class.getName(), next(screen).getComponent().getClassName());

		TextView label = (TextView) screen.findViewById(R.id.pageLeftTextView);
		Wait.until(() -> "继续学习".equals(label.getText().toString()));
		// on a mobile network with the wifi-only setting on, the lecture (not downloaded) does not play
		screen.findViewById(R.id.pageLeftButton).performClick();
		// The refusal arrives as a toast, so the test waits for a toast to exist before reading
		// its text.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.global_please_use_wifi), ShadowToast.getTextOfLatestToast());
		DownloadConfig.setWifiOnly(false);
		screen.findViewById(R.id.pageLeftButton).performClick();
		// Waits until the toast differs from the wifi message, which shows the second click was
		// handled.
		Wait.until(() -> !ShadowToast.getTextOfLatestToast().equals(screen.getString(R.string.global_please_use_wifi)));
		assertEquals(screen.getString(R.string.course_not_buy_course), ShadowToast.getTextOfLatestToast());
		assertNull(next(screen));

		// Marks subject 101 as bought, then runs a course sync for major 1, so local course data
		// shows the purchase before the third click.
		CourseBackend.markBought(uid, "101");
		AtomicBoolean synced = new AtomicBoolean();
		Request<Void> sync = new Request<Void>(SyncType.Course);
		sync.setParams(Collections.singletonMap("majorID", "1"));
		// The callback ignores result and error; the flag only marks that the sync finished.
		sync.setCallBack((result, error) -> synced.set(true));
		sync.execute();
		Wait.until(synced::get);
		screen.findViewById(R.id.pageLeftButton).performClick();
		Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent play = next(screen);
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// Index 1 is where video 10192 sits in the videos list, as the last assertion confirms.
		assertEquals(1, play.getIntExtra("index", -1));
		assertEquals("1019", play.getStringExtra("cwareID"));
		assertEquals("cw1019", play.getStringExtra("cwID"));
		assertEquals("101", play.getStringExtra("subjectID"));
		@SuppressWarnings("unchecked")
		List<CourseVideo> videos = (List<CourseVideo>) play.getSerializableExtra("videos");
		assertEquals("10192", videos.get(1).getVideoId());
		// Drains main-looper tasks left over from the play launch before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
