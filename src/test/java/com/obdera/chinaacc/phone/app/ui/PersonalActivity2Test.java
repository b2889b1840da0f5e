/*
 * Drives the personal page, the account safety screen and the password change. It logs in through
 * LoginActivityTest.logIn, so the session comes from the real login flow. State is shared through
 * PageExtra statics reset around each test, the AccountBackend and MessageBackend records, and the
 * push history content provider. Menu taps go through click, which sleeps first so the page does
 * not drop them as repeats.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.fragment.PersonalInfoFragment;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.chinaacc.phone.app.ui.widget.RedPointImageView;
import com.obdera.chinaacc.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.phone.user.ui.FangDaRaoActivity;
import com.obdera.chinaacc.phone.user.ui.HistotyDeviceActivity;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.MessageBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivity2Test {

	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		PageExtra.setUid("");
		PageExtra.setLoggedIn(false);
	}

	@After
	public void logOut() {
		PageExtra.setUid("");
		PageExtra.setLoggedIn(false);
	}

	/** A menu click after the fast-click window of the last one. */
	static void click(View view) throws InterruptedException {
		// A tap inside the window is ignored, and the expected screen or dialog would never
		// appear.
		Thread.sleep(600);
		view.performClick();
	}

	@Test
	public void loggedOutPageOffersTheLogin() throws Exception {
		PersonalActivity2 page = Robolectric.buildActivity(PersonalActivity2.class).setup().get();
		// When logged out, only the login button shows and the user info is hidden.
		assertEquals(View.VISIBLE, page.loginButton.getVisibility());
		assertEquals(View.GONE, page.logoutButton.getVisibility());
		assertEquals(View.GONE, page.personInfoLayout.getVisibility());
		// The account safety entry asks the user to log in first.
		click(page.accountSafeLayout);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("请先登录", dialog.getViews().messageText.getText().toString());
		dialog.getViews().confirmButton.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInPageShowsTheUserAndLogsOut() throws Exception {
		String uid = AccountBackend.addAccount("wang", "secret3", "13900000005");
		AccountBackend.account(uid).vipLevel = "2";
		LoginActivityTest.logIn("wang", "secret3");
		// An answered question on the backend is what lights the chat button's point.
		MessageBackend.answer(MessageBackend.leave(uid, "第三章怎么学？").id, "先看讲义");
		ContentValues message = new ContentValues();
		message.put("title", "答疑");
		message.put("content", "老师回答了你的问题");
		message.put("type", "ask");
		message.put("time", System.currentTimeMillis());
		// Inserts a push message into the local history, so the message point is lit when the page
		// opens.
		RuntimeEnvironment.getApplication().getContentResolver().insert(JPushHistoryContentProvider.URI_JPUSH_HISTORY, message);

		PersonalActivity2 page = Robolectric.buildActivity(PersonalActivity2.class).setup().get();
		assertEquals("wang", page.userName.getText().toString());
		assertEquals(View.VISIBLE, page.logoutButton.getVisibility());
		assertTrue(page.messagePoint.isPointVisible());
		Wait.until(() -> page.chatButton.isPointVisible());
		// Index 2 of getCompoundDrawables is the right-hand drawable, which is set once the
		// account info has loaded.
		Wait.until(() -> page.userName.getCompoundDrawables()[2] != null);
		assertEquals(View.VISIBLE, page.redAskIcon.getVisibility());

		click(page.messageLayout);
		Intent messages = shadowOf(page).getNextStartedActivity();
		// Opening the message list marks the messages as read, so updatePointVisible then hides
		// the point.
		Robolectric.buildActivity(com.obdera.chinaacc.phone.jpush.MsgActivity.class, messages).setup();
		page.updatePointVisible();
		assertFalse(page.messagePoint.isPointVisible());
		click(page.accountSafeLayout);
		assertEquals(AccountSafeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		click(page.logoutButton);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).getViews().confirmButton.performClick();
		// Confirming logout clears the session at once and opens login.
		assertFalse(PageExtra.isLoggedIn());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The backend's login key is cleared asynchronously, after the local logout.
		Wait.until(() -> AccountBackend.account(uid).loginKey == null);
	}

	@Test
	public void accountSafetyListsDevicesAndChangesThePassword() throws Exception {
		String uid = AccountBackend.addAccount("zhao", "secret4", "13900000006");
		LoginActivityTest.logIn("zhao", "secret4");
		AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		// The single authorized device is this one, shown by its tv_self marker.
		Wait.until(() -> safe.authorizedDeviceLayout.getChildCount() == 1);
		assertEquals(View.VISIBLE, safe.authorizedDeviceLayout.getChildAt(0).findViewById(R.id.tv_self).getVisibility());
		safe.historyDeviceButton.performClick();
		assertEquals(HistotyDeviceActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
		safe.fangDaRaoLayout.performClick();
		assertEquals(FangDaRaoActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());

		safe.changePasswordLayout.performClick();
		Intent intent = shadowOf(safe).getNextStartedActivity();
		// The intent carries a ModifyInfo that sets up the password page.
		PersonalInfoFragment.ModifyInfo info = (PersonalInfoFragment.ModifyInfo) intent.getSerializableExtra("modify_info");
		assertEquals("修改密码", info.title);
		assertEquals(3, info.status);
		PersonalModifyActivity modify = Robolectric.buildActivity(PersonalModifyActivity.class, intent).setup().get();
		// For this page needsRelogin is true, so a successful change ends the session.
		assertTrue(modify.needsRelogin());
		LoginActivityTest.type(modify, R.id.old_password, "wrong1");
		LoginActivityTest.type(modify, R.id.new_password, "newpass9");
		LoginActivityTest.type(modify, R.id.confirm_password, "newpass9");
		modify.findViewById(R.id.modify_submit).performClick();
		// A wrong old password is refused with a toast.
		Wait.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivityTest.type(modify, R.id.old_password, "secret4");
		modify.findViewById(R.id.modify_submit).performClick();
		// A successful change finishes the modify screen and the account safety screen.
		Wait.until(() -> modify.isFinishing());
		Intent relogin = shadowOf(modify).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		// Only the presence of EXTRA_LOGOUT is checked, not its value.
		assertNotNull(relogin.getStringExtra("EXTRA_LOGOUT"));
		assertTrue(safe.isFinishing());
		assertEquals("newpass9", AccountBackend.account(uid).password);
		// the login screen it opens starts logged out, offering the account without the old password
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
		assertFalse(PageExtra.isLoggedIn());
		assertEquals("zhao", ((android.widget.EditText) login.findViewById(R.id.user_name)).getText().toString());
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.password)).getText().toString());
		// The new password now logs in.
		assertTrue(LoginActivityTest.logIn("zhao", "newpass9").getComponent().getClassName().endsWith("MainTabActivity"));
		assertTrue(PageExtra.isLoggedIn());
	}
}
