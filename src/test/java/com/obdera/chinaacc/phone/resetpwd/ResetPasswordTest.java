/*
 * Walks the password-reset flow against the stub account backend. The flow opens the code screen
 * through the action that login's "forgot password" uses, requests an SMS code, confirms it, sets
 * a new password on the next screen and feeds that screen's result back. The tests check which
 * passwords then log in by calling the login URL directly. Refusals are shown as popup tips or
 * toasts, and the helpers read the latest of each. One test lowers the static code validity, and
 * teardown restores it to 60 s for later tests.
 */
package com.obdera.chinaacc.phone.resetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.LoginActivity;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.frame.config.ConfigManager;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		PageExtra.setLoggedIn(false);
	}

	@After
	public void tearDown() {
		// The expired-code test sets this static field to 1 ms. Putting back 60 s keeps later
		// tests from getting codes that expire at once.
		AccountBackend.smsValidityMillis = 60 * 1000L;
	}

	/** The screen LoginActivity's "forgot password" opens: its action as the manifest resolves it. */
	private static GetMsmCodeActivity openFromLogin() {
		// A null userName extra is what the login screen passes when no name is known.
		Intent intent = new Intent("com.obdera.chinaacc.phone.action.GetBackPwd").putExtra("userName", (String) null);
		// Limiting the intent to this app's package makes resolution pick this app's activity
		// only.
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(GetMsmCodeActivity.class.getName(), target);
		return Robolectric.buildActivity(GetMsmCodeActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Asks the code for the account and phone; returns the code the phone got. */
	private static String requestCode(GetMsmCodeActivity screen, String user, String phone) throws Exception {
		type(screen, R.id.etUserName, user);
		type(screen, R.id.etPhoneNum, phone);
		screen.findViewById(R.id.btnGetCode).performClick();
		// A label ending in 秒 means the countdown started, which happens only after the backend
		// accepted the request and sent a code.
		Wait.until(() -> screen.getCodeButton.getText().toString().endsWith("秒"));
		return AccountBackend.lastCode(phone).code;
	}

	private static String login(String user, String password) throws Exception {
		// Calls the stub login endpoint directly with URL-encoded credentials, bypassing the app's
		// login screen.
		String url = ConfigManager.getInstance().getProperties().getProperty("LOGIN_URL") + "?username="
				+ URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String lastTip() {
		// Validation tips appear as popup windows whose content view is a single TextView, so the
		// newest popup holds the last tip.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return ((TextView) popup.getContentView()).getText().toString();
	}

	@Test
	public void aRightCodeAfterAWrongOneResetsThePasswordAndTheOldOneNoLongerLogsIn() throws Exception {
		AccountBackend.addAccount("reset_one", "oldpass1", "13900000001");
		GetMsmCodeActivity screen = openFromLogin();
		String code = requestCode(screen, "reset_one", "13900000001");
		// Picks a code that is always wrong: 000001 if the real code is 000000, otherwise 000000.
		type(screen, R.id.etCode, code.equals("000000") ? "000001" : "000000");
		screen.findViewById(R.id.btnConfirm).performClick();
		assertEquals("验证码错误或已过期", lastTip());
		type(screen, R.id.etCode, code);
		screen.findViewById(R.id.btnConfirm).performClick();

		// Confirming a correct code starts ResetPwdActivity for a result.
		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
		type(reset, R.id.etPwd, "newpass2");
		reset.findViewById(R.id.btnReset).performClick();
		Wait.until(reset::isFinishing);
		// Result code 11 marks a successful reset, and the code screen reacts to that value below.
		assertEquals(11, shadowOf(reset).getResultCode());

		// Hands the reset screen's result back to the code screen, as the framework would when the
		// reset screen finishes.
		shadowOf(screen).receiveResult(next, 11, shadowOf(reset).getResultIntent());
		Intent relogin = shadowOf(screen).getNextStartedActivity();
		// The relogin intent is resolved through the manifest, so it is tied to this package
		// first.
		relogin.setPackage(screen.getPackageName());
		assertEquals(LoginActivity.class.getName(), screen.getPackageManager().resolveActivity(relogin, 0).activityInfo.name);
		assertEquals("reset_one", relogin.getStringExtra("userName"));
		assertTrue(screen.isFinishing());
		// The old password is now answered with status -4 and the new one with 0.
		assertTrue(login("reset_one", "oldpass1").contains("\"-4\""));
		assertTrue(login("reset_one", "newpass2").contains("\"0\""));
	}

	@Test
	public void anUnknownAccountAWrongCodeAnExpiredCodeAndEmptyFieldsAreRefused() throws Exception {
		AccountBackend.addAccount("reset_two", "oldpass1", "13900000002");
		GetMsmCodeActivity screen = openFromLogin();

		// With every field empty, the first check that fails is the one on the user name.
		screen.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请输入学员代码", lastTip());
		type(screen, R.id.etUserName, "nobody");
		type(screen, R.id.etPhoneNum, "13900000009");
		screen.findViewById(R.id.btnGetCode).performClick();
		Wait.until(() -> "学员代码不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The stub issued no code for a phone under an unknown account.
		assertNull(AccountBackend.lastCode("13900000009"));
		type(screen, R.id.etPhoneNum, "1390000");
		screen.findViewById(R.id.btnGetCode).performClick();
		// This tip is read at once, without waiting, so the phone length check runs on the screen
		// before any request.
		assertEquals("手机号格式不正确", lastTip());

		String code = requestCode(screen, "reset_two", "13900000002");
		type(screen, R.id.etCode, code.equals("000000") ? "000001" : "000000");
		screen.findViewById(R.id.btnConfirm).performClick();
		assertEquals("验证码错误或已过期", lastTip());
		// A wrong code starts no next screen.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Codes issued from here on expire after 1 ms.
		AccountBackend.smsValidityMillis = 1;
		screen.findViewById(R.id.btnGetCode).performClick();
		// Waits until the button reads 重新获取 again before using the new code.
		Wait.until(() -> "重新获取".equals(screen.getCodeButton.getText().toString()));
		// Sleeping 20 ms makes sure the 1 ms validity has passed before the code is typed.
		Thread.sleep(20);
		type(screen, R.id.etCode, AccountBackend.lastCode("13900000002").code);
		screen.findViewById(R.id.btnConfirm).performClick();
		assertEquals("验证码错误或已过期", lastTip());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// None of the refused attempts changed the password: the old one still logs in without the
		// -4 status.
		assertFalse(login("reset_two", "oldpass1").contains("\"-4\""));
	}
}
