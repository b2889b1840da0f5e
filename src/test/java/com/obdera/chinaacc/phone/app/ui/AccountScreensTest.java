/*
 * Exercises the account screens under Robolectric against the in-process AccountBackend. setUp
 * creates a fresh account and logs it in through PageExtra. Each test opens a screen, drives
 * clicks, dialogs, popups and activity results, and checks both the views and the backend's
 * account fields. Web pages are checked by fetching the URL the shadow WebView last loaded, since
 * Robolectric's WebView renders nothing. Wait.until polls for the asynchronous loads and saves.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.cropper.InternalStorageContentProvider;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private String uid;
	private AccountBackend.Account account;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// System.nanoTime gives a different name on each run of setUp, so a test does not meet an
		// account that an earlier test changed.
		String name = "acc_" + System.nanoTime();
		uid = AccountBackend.addAccount(name, "secret1", "13500000001");
		// account is the backend's live record. The tests change it to feed the screens and read
		// it to check what the screens saved.
		account = AccountBackend.account(uid);
		PageExtra.setUid(uid);
		PageExtra.setUserName(name);
		PageExtra.setLoggedIn(true);
	}

	/** The session's fields outlive the test's application: log out for the tests that follow. */
	@After
	public void tearDown() {
		PageExtra.setLoggedIn(false);
		PageExtra.setUid("");
	}

	/**
	 * setup takes the activity through create, start, resume and visible before it is returned.
	 */
	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the whole response body as UTF-8; try-with-resources closes the stream.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String toastText() {
		// Takes the text from child 1 of the latest toast's view. This needs a toast with a custom
		// view whose second child is a TextView.
		ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) view.getChildAt(1)).getText().toString();
	}

	@Test
	public void accountPageShowsTheBalanceAndItsActionsAndBackStepsOut() throws Exception {
		account.balance = "88.50";
		// A record row is three strings, and the list shows them joined by two spaces.
		account.records.add(new String[] { "2026-12-01", "充值", "+100.00" });
		AccountActivity screen = start(AccountActivity.class);
		assertEquals("我的账户", screen.titleView.getText().toString());
		// The balance loads asynchronously and is shown with a yuan sign in front.
		Wait.until(() -> "￥88.50".equals(text(screen, R.id.account_balance)));

		screen.findViewById(R.id.account_records_row).performClick();
		ListView records = (ListView) screen.findViewById(R.id.account_records);
		assertEquals(View.VISIBLE, records.getVisibility());
		assertEquals("2026-12-01  充值  +100.00", records.getAdapter().getItem(0));
		// The first back press only closes the records list. It is consumed and returns true, the
		// actions show again, and the activity keeps running.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.account_actions).getVisibility());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.account_coupons).performClick();
		// The coupons row starts UserCouponActivity. With no list open, the next back press
		// finishes the screen.
		assertEquals(UserCouponActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void personalInfoShowsEditsAndSavesTheProfileAndUploadsACroppedAvatar() throws Exception {
		PersonalInfoActivity screen = start(PersonalInfoActivity.class);
		assertEquals(PageExtra.getUserName() + "个人资料", screen.titleView.getText().toString());
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.personal_rows);
		// Row 4 holds the phone number set in setUp. Waiting for it means the profile has loaded
		// before any row is edited.
		Wait.until(() -> "13500000001".equals(((TextView) rows.getChildAt(4).findViewById(R.id.tv_content)).getText().toString()));

		// Row 2 edits the nickname through an AlertDialog whose view is the EditText.
		rows.getChildAt(2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("小明");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend keeps the saved nickname, and row 2 shows it.
		assertEquals("小明", account.nickName);
		assertEquals("小明", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());

		// Row 3 edits the email. A value that is not an address is refused with an error toast,
		// and the backend's email stays empty.
		rows.getChildAt(3).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("not-an-address");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "填写的内容不对".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", account.email);

		screen.findViewById(R.id.personal_avatar_row).performClick();
		// Item 0 of the avatar dialog starts the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// no external storage here: the camera writes through the app's provider into its files
		assertEquals(InternalStorageContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Puts a 60×40 PNG in the app's files dir under temp_photo.jpg before the camera result
		// comes back, so the screen has a picture to hand to the cropper.
		try (OutputStream out = new FileOutputStream(new File(screen.getFilesDir(), "temp_photo.jpg"))) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An OK camera result with an empty intent makes the screen start the cropper for a
		// result, marked with type camera.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("camera", crop.getStringExtra("type"));
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// Cropping returns OK with the bitmap in extra-data; from the 60×40 picture the result is
		// square.
		cropper.findViewById(R.id.btn_crop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Bitmap cropped = shadowOf(cropper).getResultIntent().getParcelableExtra("extra-data");
		assertEquals(cropped.getWidth(), cropped.getHeight());
		// Feeding the cropper's result back makes the screen upload the bitmap. The backend then
		// holds non-empty avatar bytes and the success toast shows.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		Wait.until(() -> account.avatar != null && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(account.avatar.length > 0);
	}

	@Test
	public void phoneChangeChecksTheFormatAndTheSmsCodeThenSavesTheNumber() throws Exception {
		PhoneChangeActivity screen = start(PhoneChangeActivity.class);
		EditText phone = (EditText) screen.findViewById(R.id.personal_phone);
		// Five digits fail the format check before any code is requested.
		phone.setText("12345");
		screen.findViewById(R.id.personal_identify_btn).performClick();
		assertEquals("手机号格式不正确", toastText());

		phone.setText("13700000003");
		screen.findViewById(R.id.personal_identify_btn).performClick();
		// A code request starts the countdown, whose button text ends in the seconds unit. By then
		// the backend has issued a code for the number.
		Wait.until(() -> text(screen, R.id.personal_identify_btn).endsWith("秒"));
		String code = AccountBackend.lastCode("13700000003").code;
		((EditText) screen.findViewById(R.id.personal_ver)).setText(code.equals("000000") ? "000001" : "000000");
		// The code typed just before is 000001 when the real one is 000000, and 000000 otherwise,
		// so it always differs. The screen refuses it and stays open.
		screen.findViewById(R.id.rightButton).performClick();
		assertEquals("验证码错误或已过期", toastText());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.personal_ver)).setText(code);
		// With the real code the screen finishes at once. The backend's phone and the toast change
		// afterwards, hence the wait.
		screen.findViewById(R.id.rightButton).performClick();
		assertTrue(screen.isFinishing());
		Wait.until(() -> "13700000003".equals(account.phone) && "手机号修改成功".equals(toastText()));
	}

	@Test
	public void checkInOnceADayMarksTheSignedDatesAndASecondCheckInIsRefused() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		// The first of this month: the first eight characters, which are year, month and a dash,
		// followed by 01.
		String first = today.substring(0, 8) + "01";
		// On the first of a month there is no earlier date to add, and the check on first below
		// passes through !earlier.
		boolean earlier = !first.equals(today);
		if (earlier) {
			account.signedDates.add(first);
		}
		SignInActivity screen = start(SignInActivity.class);
		assertEquals(PageExtra.getUserName(), text(screen, R.id.tv_user_name));
		// Opening the screen checks in. The calendar cell tagged with today's date is selected
		// once the check-in is done.
		Wait.until(() -> screen.calendarView.findViewWithTag(today).isSelected());
		assertEquals(View.VISIBLE, screen.bigText.getVisibility());
		assertTrue(text(screen, R.id.bigText).startsWith("+"));
		assertTrue(screen.calendarView.findViewWithTag(first).isSelected() || !earlier);

		// A second screen on the same day shows the already-signed message, hides the bonus text
		// and still marks today.
		SignInActivity again = start(SignInActivity.class);
		Wait.until(() -> "今天已经签到过了".equals(text(again, R.id.bottomMsg)));
		assertEquals(View.INVISIBLE, again.bigText.getVisibility());
		Wait.until(() -> again.calendarView.findViewWithTag(today).isSelected());
		// signedDates is a sorted set. Its tail from today holds exactly one entry, so the second
		// visit added no later date.
		assertEquals(1, account.signedDates.tailSet(today).size());
	}

	@Test
	public void couponsListFilterTheWebPageAndTheDiscountPopUp() throws Exception {
		// A coupon is an id, a title and a status code. The two coupons have different statuses,
		// which the filters below tell apart.
		account.coupons.add(new String[] { "c1", "满100减20", "0" });
		account.coupons.add(new String[] { "c2", "新人券", "2" });
		UserCouponActivity screen = start(UserCouponActivity.class);
		WebView web = (WebView) screen.findViewById(R.id.user_coupon_web);
		Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The shadow WebView only records the URL, so the test fetches that URL to check what the
		// page lists.
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("满100减20") && page.contains("新人券"));

		screen.findViewById(R.id.coupon_title).performClick();
		PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) filters.getContentView();
		// The title popup's item 1 carries a count of 1, matching the one coupon with status 0.
		// Clicking it reloads the page with only that coupon.
		assertEquals("未使用(1)", list.getAdapter().getItem(1).toString());
		list.performItemClick(null, 1, 1);
		page = fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("满100减20") && !page.contains("新人券"));

		// The right popup picks a single coupon: item 1 puts that coupon's title in the bar, and
		// the page then shows only it.
		screen.findViewById(R.id.coupon_title_right).performClick();
		list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, 1, 1);
		assertEquals("新人券", text(screen, R.id.coupon_title));
		page = fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("新人券") && !page.contains("满100减20"));

		// UserCouponWebActivity and DiscountActivity load their own pages from the same account's
		// coupons.
		UserCouponWebActivity other = start(UserCouponWebActivity.class);
		assertEquals("优惠券", text(other, R.id.web_bar_title));
		assertTrue(fetch(shadowOf(other.webView).getLastLoadedUrl()).contains("新人券"));

		DiscountActivity discount = start(DiscountActivity.class);
		WebView popup = (WebView) discount.findViewById(R.id.personal_coupon_web);
		assertTrue(fetch(shadowOf(popup).getLastLoadedUrl()).contains("满100减20"));
		// A touch outside the window finishes DiscountActivity.
		discount.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(discount.isFinishing());
	}

	@Test
	public void couponsOfflineShowTheErrorAndRetryLoadsThem() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored for the retry.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		UserCouponActivity screen = start(UserCouponActivity.class);
		View error = screen.findViewById(R.id.user_coupon_loaderror);
		assertEquals(View.VISIBLE, error.getVisibility());
		// With no network, the error layout shows and the filter title stops taking clicks.
		assertFalse(screen.findViewById(R.id.coupon_title).isClickable());

		shadowOf(cm).setActiveNetworkInfo(online);
		screen.findViewById(R.id.load_err_retry).performClick();
		WebView web = (WebView) screen.findViewById(R.id.user_coupon_web);
		Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(View.GONE, error.getVisibility());
		// The account from setUp has no coupons, so the loaded page shows the empty-list text.
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("暂无优惠券"));
	}
}
