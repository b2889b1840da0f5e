/*
 * Drives the personal screen through Robolectric in two session states, logged out and logged in,
 * and checks what it shows and which screens its clicks open. Each test first sets the static
 * login fields in PageExtra, then builds the activity, then reads views and intents that were
 * started. tearDown resets those fields. Account data comes from the in-process AccountBackend
 * that BackendServer starts. Replies from the backend reach the screen on the main looper, so the
 * tests wait on Wait.until. The connectivity shadow is toggled to cover the offline path.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.download.ui.DownloadDetailActivity;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	/**
	 * The active NetworkInfo is captured on the first call to online. online(true) can then
	 * restore it after online(false) has set the shadow's network to null.
	 */
	private NetworkInfo network;

	/**
	 * The backend is started before each test, because the logged-in test loads the profile and
	 * avatar from it.
	 */
	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	/**
	 * The login fields in PageExtra are static and outlive a test, so they are cleared here.
	 * Otherwise the next test would build the screen in the logged-in state.
	 */
	@After
	public void tearDown() {
		PageExtra.setLoggedIn(false);
		PageExtra.setUid("");
	}

	/**
	 * Toggles connectivity on the ConnectivityManager shadow. The order on the next line matters.
	 * If online(false) ran before anything was captured, the network stored after that would be
	 * null, and online(true) could never bring it back.
	 */
	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = network == null ? cm.getActiveNetworkInfo() : network;
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/**
	 * Builds the activity with an explicit intent and runs it through the setup lifecycle, so its
	 * views and fragments exist when this returns.
	 */
	private static PersonalActivity start() {
		return Robolectric.buildActivity(PersonalActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)).setup().get();
	}

	/**
	 * Pops the next started activity from the shadow's queue. Each click must therefore be read
	 * exactly once, in order. If nothing was started, getComponent fails with a
	 * NullPointerException.
	 */
	private static String next(PersonalActivity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutShowsTheLogoWithLoginAndRegisterAndTheEntriesAskForALogin() {
		PersonalActivity screen = start();
		assertEquals("我的", ((TextView) screen.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals(R.drawable.phone_my_logo,
				shadowOf(((ImageView) screen.findViewById(R.id.personal_avatar)).getDrawable()).getCreatedFromResId());
		// Login and register are checked one after the other. Because next pops the queue, each
		// assertion sees only the intent from the click just before it.
		screen.findViewById(R.id.personal_login).performClick();
		assertEquals("com.obdera.chinaacc.phone.app.ui.LoginActivity", next(screen));
		screen.findViewById(R.id.personal_register).performClick();
		assertEquals("com.obdera.chinaacc.phone.app.ui.RegisterActivity", next(screen));

		ListView list = entries(screen);
		assertEquals("我的下载", list.getItemAtPosition(0));
		// Clicks position 0 with no row view. While logged out, the downloads entry sends the user
		// to login instead of downloads.
		list.performItemClick(null, 0, 0);
		assertEquals("com.obdera.chinaacc.phone.app.ui.LoginActivity", next(screen));
		// Position 3 opens the settings screen even while logged out.
		list.performItemClick(null, 3, 3);
		assertEquals(SettingMainActivity.class.getName(), next(screen));
	}

	@Test
	public void loggedInShowsNameProfileLineAvatarAndFollowsTheNetwork() throws Exception {
		// The nanoTime suffix gives each run a login name the backend has not seen before.
		String uid = AccountBackend.addAccount("me_" + System.nanoTime(), "secret1", "13700000007");
		AccountBackend.account(uid).nickName = "小王";
		AccountBackend.account(uid).avatar = java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
		// The session is set before start, so the screen is created in its logged-in state.
		PageExtra.setUid(uid);
		PageExtra.setUserName("wang");
		PageExtra.setLoggedIn(true);

		PersonalActivity screen = start();
		TextView info = (TextView) screen.findViewById(R.id.personal_user_info);
		ImageView avatar = (ImageView) screen.findViewById(R.id.personal_avatar);
		// Polls until both the profile line and the avatar have arrived from the backend. Both are
		// filled in asynchronously, from the bytes given as the account's avatar just above.
		Wait.until(() -> info.getText().length() > 0 && avatar.getDrawable() != null);
		assertEquals("wang", ((TextView) screen.findViewById(R.id.personal_name)).getText().toString());
		// The info line joins the nickname and the phone number, separated by two spaces.
		assertEquals("昵称：小王  手机：13700000007", info.getText().toString());
		View noNetwork = screen.findViewById(R.id.personal_no_network_bar);
		assertEquals(View.GONE, noNetwork.getVisibility());
		ListView list = entries(screen);
		list.performItemClick(null, 0, 0);
		assertEquals(DownloadDetailActivity.class.getName(), next(screen));

		// offline: the saved copy, and the bar until the connection broadcast says the network is back
		AccountBackend.account(uid).nickName = "改了";
		// The nickname on the backend was changed just above. If the offline screen below still
		// shows 小王, it read a saved copy and did not fetch.
		online(false);
		PersonalActivity offline = start();
		assertEquals("昵称：小王  手机：13700000007",
				((TextView) offline.findViewById(R.id.personal_user_info)).getText().toString());
		View bar = offline.findViewById(R.id.personal_no_network_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		online(true);
		// Sends the system connectivity broadcast, and the following idle delivers it on the main
		// looper. Together they let the screen hide the bar again without being rebuilt.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * The entries list is taken as the first child of the root view of the fragment in
	 * R.id.container. This depends on that layout shape.
	 */
	private static ListView entries(PersonalActivity screen) {
		return (ListView) ((android.view.ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getChildAt(0);
	}
}
