/*
 * Exercises registration and login against AccountBackend, covering form validation messages, the
 * session kept in PageExtra statics, the SyncService start and the screens opened afterwards.
 * Statics are reset both before and after each test. The package-level helpers type, error,
 * nextScreen and logIn are also used by PersonalActivity2Test to log in through the real screen.
 * Each network-bound step is followed by Wait.until, with a condition that holds only once the
 * response has reached the screen or the backend.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.sync.SyncService;
import com.obdera.chinaacc.phone.course.ui.HomeMainActivity;
import com.obdera.chinaacc.phone.course.ui.MainTabActivity;
import com.obdera.chinaacc.phone.course.ui.ShadowSandboxAuthority;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test in the class runs with the ShadowSandboxAuthority shadow installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class LoginActivityTest {

	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		// the session's statics outlive a test: each test starts logged out
		PageExtra.setUid("");
		PageExtra.setLoggedIn(false);
	}

	@After
	public void logOut() {
		PageExtra.setUid("");
		PageExtra.setLoggedIn(false);
	}

	/**
	 * The view at this id must be an EditText, or the cast throws.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the inline error label that the form fills when a check fails.
	 */
	static String error(Activity activity) {
		return ((TextView) activity.findViewById(R.id.login_error_text)).getText().toString();
	}

	static String nextScreen(Activity activity) {
		// peek leaves the intent queued, so it can be polled repeatedly and still be taken
		// afterwards.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Logs in through the login screen and returns the intent of the screen it opens. */
	static Intent logIn(String userName, String password) throws Exception {
		// Builds a fresh login screen on each call, so callers need no activity of their own.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name, userName);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_btn_submit).performClick();
		// Polls with peek so the intent is still queued for getNextStartedActivity on the next
		// line.
		Wait.until(() -> nextScreen(login) != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void registerWithSmsCodeLogsInAndOpensTheTabs() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		// Builds the register screen from the intent the login screen started, so it receives
		// whatever extras were passed.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		type(register, R.id.user_name, "newuser");
		type(register, R.id.password, "secret7");
		type(register, R.id.real_name, "王小明");
		type(register, R.id.phone, "13900000001");
		register.findViewById(R.id.get_code_btn).performClick();
		// The backend generates the SMS code, and the test reads it back rather than knowing it in
		// advance.
		Wait.until(() -> AccountBackend.lastCode("13900000001") != null);
		type(register, R.id.sms_code, AccountBackend.lastCode("13900000001").code);
		// Typing the code starts verification by itself; register is clicked only after the
		// backend marks the phone as verified.
		Wait.until(() -> AccountBackend.verifiedPhones.contains("13900000001"));
		register.findViewById(R.id.register_btn).performClick();
		Wait.until(() -> MainTabActivity.class.getName().equals(nextScreen(register)));
		// A successful registration finishes the register screen and leaves the user logged in.
		assertTrue(register.isFinishing());
		assertTrue(PageExtra.isLoggedIn());
		AccountBackend.Account account = AccountBackend.account(PageExtra.getUid());
		assertEquals("newuser", account.userName);
		assertEquals("王小明", account.realName);
		// The new account has exactly one device on record.
		assertEquals(1, account.devices.size());
	}

	@Test
	public void registerFormRulesAndAWrongCode() throws Exception {
		AccountBackend.addAccount("taken", "secret1", "13900000009");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With every field empty, the user name check fails first. Each later click reveals the
		// next rule in turn: password, real name, then phone format.
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.register_input_username), error(register));
		type(register, R.id.user_name, "someone");
		// Three characters fail the password rule, and the six used next pass it.
		type(register, R.id.password, "abc");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.register_password_error_rule), error(register));
		type(register, R.id.password, "abcdef");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.register_name_text), error(register));
		type(register, R.id.real_name, "李四");
		type(register, R.id.phone, "12345");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.register_phonenum_error), error(register));

		// a code never sent is refused, and so is the register that follows
		type(register, R.id.phone, "13900000002");
		// No code was ever sent to this phone, so typing one gives the code error.
		type(register, R.id.sms_code, "000000");
		Wait.until(() -> register.getString(R.string.register_code_error).equals(error(register)));
		register.findViewById(R.id.register_btn).performClick();
		// The failed register reports its message in a toast whose view is a TextView, not in the
		// error label.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(register.getString(R.string.login_error_auth),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(PageExtra.isLoggedIn());

		// a user name already taken is reported when the field is left
		type(register, R.id.user_name, "taken");
		// Calls the focus listener with hasFocus false, just as leaving the field would, which
		// starts the existence check.
		register.findViewById(R.id.user_name).getOnFocusChangeListener().onFocusChange(register.findViewById(R.id.user_name), false);
		// userExists is set once the backend has answered.
		Wait.until(() -> register.userExists);
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.login_error_exist), error(register));
	}

	@Test
	public void loginKeepsTheSessionStartsSyncShowsMyCoursesAndOffersTheAccount() throws Exception {
		String uid = AccountBackend.addAccount("zhang", "secret1", "13900000003");
		// A course entry is a pair of subject id and name; after login, this course's id becomes
		// the session's subject id.
		AccountBackend.account(uid).courses.add(new String[] { "501", "初级会计实务" });
		Intent next = logIn("zhang", "secret1");
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(PageExtra.isLoggedIn());
		assertEquals(uid, PageExtra.getUid());
		assertEquals("501", PageExtra.getSubjectId());
		// Login also starts SyncService on the application context.
		assertEquals(SyncService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// The tab host keeps its child activities by tag; "course" holds the course list page.
		HomeMainActivity home = (HomeMainActivity) main.getLocalActivityManager().getActivity("course");
		assertEquals("我的课程", ((TextView) home.findViewById(R.id.titlebarTextView)).getText().toString());
		ListView courses = (ListView) home.findViewById(R.id.course_list);
		// The course list fills asynchronously.
		Wait.until(() -> courses.getAdapter().getCount() == 1);
		assertEquals("初级会计实务", courses.getAdapter().getItem(0));
		main.findViewById(R.id.faqText).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("faq") instanceof FaqMainActivity);

		// A new login screen is prefilled with the saved user name and password from the last
		// login.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhang", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswords() throws Exception {
		AccountBackend.addAccount("li", "secret2", "13900000004");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Checks the refusals in order: missing name, missing password, wrong password, unknown
		// user.
		login.findViewById(R.id.login_btn_submit).performClick();
		assertEquals(login.getString(R.string.login_input_username), error(login));
		type(login, R.id.user_name, "li");
		login.findViewById(R.id.login_btn_submit).performClick();
		assertEquals(login.getString(R.string.login_input_password), error(login));
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_btn_submit).performClick();
		Wait.until(() -> login.getString(R.string.login_error_auth).equals(error(login)));
		type(login, R.id.user_name, "nobody");
		login.findViewById(R.id.login_btn_submit).performClick();
		Wait.until(() -> login.getString(R.string.login_error_nouser).equals(error(login)));
		assertFalse(PageExtra.isLoggedIn());
		// None of the refused attempts started a screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
