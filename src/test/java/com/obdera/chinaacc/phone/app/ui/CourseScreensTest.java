/*
 * Exercises the course screens under Robolectric against the in-process CourseBackend. Each test
 * opens activities and waits with loaded until the ListFragment in R.id.container has an adapter.
 * It then reads the rows as strings, clicks them, and hands intents and results between activities
 * itself. online swaps the shadow ConnectivityManager's active network to test the offline paths.
 * PageExtra carries the user, subject and authorisation between screens.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.CourseInfo;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.frame.util.ViewUtil;
import com.obdera.stub.server.AccountBackend;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.CourseBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// PageExtra's values outlive each test's application, so mid is reset before every test.
		PageExtra.setMid("");
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/**
	 * Holds the real network info, caught on the first call to online, so online(true) can put it
	 * back after online(false) has removed it.
	 */
	private static NetworkInfo network;

	private static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = network == null ? cm.getActiveNetworkInfo() : network;
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** The rows the list in a view group's container shows (the view pager's current page in CwareActivity). */
	static List<String> rows(ListFragment list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		// A null adapter gives an empty list; otherwise each item is turned to text with
		// String.valueOf.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	static ListFragment content(FragmentActivity activity) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static List<String> loaded(FragmentActivity activity) throws InterruptedException {
		// Waits until the container holds a fragment with an adapter, then reads its rows.
		Wait.until(() -> content(activity) != null && content(activity).getListAdapter() != null);
		return rows(content(activity));
	}

	private static ViewGroup header(Activity activity) {
		// The first child of the root view is the header. Its child count tells whether the time
		// bar is shown.
		return (ViewGroup) ((ViewGroup) ViewUtil.getRootView(activity)).getChildAt(0);
	}

	private static void click(ListFragment list, int position) {
		// Clicks through the ListView with no view, passing the position as the id too.
		list.getListView().performItemClick(null, position, position);
	}

	@Test
	public void trialLessonsShowTheFirstMajorsCoursesAndSwitchToTheMajorChosen() throws Exception {
		AuditionActivity audition = start(AuditionActivity.class);
		// The first major's subjects load on start, and that major's name is the bar title.
		List<String> courses = loaded(audition);
		assertEquals("初级会计职称", ((TextView) audition.findViewById(R.id.bar_title)).getText().toString());
		assertEquals(List.of("初级会计实务", "经济法基础"), courses);

		audition.findViewById(R.id.bar_title).performClick();
		// The bar title starts MajorActivity for a result, and the test builds that activity from
		// the same intent.
		Intent toMajors = shadowOf(audition).getNextStartedActivityForResult().intent;
		MajorActivity majors = Robolectric.buildActivity(MajorActivity.class, toMajors).setup().get();
		assertEquals(List.of("初级会计职称", "中级会计职称", "会计从业资格"), loaded(majors));
		click(content(majors), 1);
		// Picking item 1 returns result code 1227 with that major, id 2, as a serializable extra.
		assertEquals(1227, shadowOf(majors).getResultCode());
		Intent result = shadowOf(majors).getResultIntent();
		assertEquals("2", ((InfoItem) result.getSerializableExtra("major")).getId());

		// Handing the result back to the trial screen reloads its list with the chosen major's
		// single subject.
		shadowOf(audition).receiveResult(toMajors, 1227, result);
		Wait.until(() -> rows(content(audition)).equals(List.of("中级会计实务")));
		assertEquals("中级会计职称", ((TextView) audition.findViewById(R.id.bar_title)).getText().toString());

		click(content(audition), 0);
		// Clicking a subject stores its id in PageExtra and starts CwareNewActivity, whose list
		// has 3 rows.
		assertEquals("201", PageExtra.getSubjectId());
		Intent classes = shadowOf(audition).getNextStartedActivity();
		CwareNewActivity trial = Robolectric.buildActivity(CwareNewActivity.class, classes).setup().get();
		assertEquals("中级会计实务", ((TextView) trial.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals(3, loaded(trial).size());
	}

	@Test
	public void offlineTrialLessonsReadTheStoredMajorsOrShowTheErrorWithRetry() throws Exception {
		online(false);
		// Offline with no major stored, the error layout shows its empty-majors text.
		AuditionActivity empty = start(AuditionActivity.class);
		LoadErrLayout error = (LoadErrLayout) empty.findViewById(R.id.load_err_layout);
		Wait.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("暂无专业", ((TextView) error.findViewById(R.id.load_err_text)).getText().toString());

		online(true);
		error.findViewById(R.id.load_err_retry).performClick();
		// The retry click hides the error at once, before the online load fills the list.
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(List.of("初级会计实务", "经济法基础"), loaded(empty));

		online(false);
		// The first screen's online load stored the majors, so a new screen shows them while
		// offline.
		AuditionActivity stored = start(AuditionActivity.class);
		assertEquals(List.of("初级会计实务", "经济法基础"), loaded(stored));
		assertEquals("初级会计职称", ((TextView) stored.findViewById(R.id.bar_title)).getText().toString());
	}

	@Test
	public void myCoursesOpenTheCourseHomeWhoseClassesOpenTheirLecturesByThePurchaseRules() throws Exception {
		String uid = AccountBackend.addAccount("sun", "secret5", "13900000011");
		AccountBackend.account(uid).courses.add(new String[] { "102", "经济法基础" });
		// Logs sun in through LoginActivityTest's helper, so PageExtra holds that user.
		LoginActivityTest.logIn("sun", "secret5");
		// my courses: the subjects of the user's major, which the login learnt
		CourseActivity courses = start(CourseActivity.class);
		assertEquals(List.of("初级会计实务", "经济法基础"), loaded(courses));
		// The right title button is hidden on my courses.
		assertEquals(View.GONE, courses.findViewById(R.id.rightButton).getVisibility());

		click(content(courses), 0);
		assertEquals("初级会计实务", PageExtra.getSubjectName());
		// The subject is not bought yet, so clicking it leaves the course unauthorised and opens
		// CwareActivity.
		assertFalse(PageExtra.isCourseAuthorized());
		Intent home = shadowOf(courses).getNextStartedActivity();
		assertEquals(CwareActivity.class.getName(), home.getComponent().getClassName());

		CwareActivity cware = Robolectric.buildActivity(CwareActivity.class, home).setup().get();
		assertEquals("初级会计实务", ((TextView) cware.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals("no time bar before the course is bought", 1, header(cware).getChildCount());
		ListFragment classes = (ListFragment) cware.getSupportFragmentManager().getFragments().get(0);
		Wait.until(() -> classes.getListAdapter() != null);
		// The class row is found by its text, not by a fixed position. Clicking it replaces the
		// rows with its 3 lectures, and only the first is free before purchase.
		click(classes, rows(classes).indexOf("初级会计实务精讲班  共3讲"));
		Wait.until(() -> rows(classes).size() == 3 && rows(classes).get(0).startsWith("第1讲"));
		assertEquals(List.of("第1讲  免费试听", "第2讲  需购买", "第3讲  需购买"), rows(classes));

		// Once subject 101 is marked bought, a fresh my-courses screen shows it with a bought
		// suffix, and clicking it authorises the course.
		CourseBackend.markBought(uid, "101");
		courses = start(CourseActivity.class);
		assertEquals("初级会计实务  已购买", loaded(courses).get(0));
		click(content(courses), 0);
		assertTrue(PageExtra.isCourseAuthorized());
		cware = Robolectric.buildActivity(CwareActivity.class, home).setup().get();
		// After purchase, the course home's header gains a second child, the time bar.
		assertEquals(2, header(cware).getChildCount());
		ListFragment bought = (ListFragment) cware.getSupportFragmentManager().getFragments().get(0);
		Wait.until(() -> bought.getListAdapter() != null);
		// the class sequence the first visit synced orders the classes
		assertEquals(List.of("初级会计实务基础班  共3讲", "初级会计实务精讲班  共3讲", "初级会计实务串讲班  共3讲"), rows(bought));
		// After purchase, the paid lectures lose their purchase note.
		click(bought, 0);
		Wait.until(() -> rows(bought).get(0).startsWith("第1讲"));
		assertEquals(List.of("第1讲  免费试听", "第2讲", "第3讲"), rows(bought));
	}

	@Test
	public void theNextBeginTimesAreAskedWithTheSignedParametersAndKept() throws Exception {
		PageExtra.setUid("8");
		// The backend appends every call, so remembering the size picks out the call this screen
		// makes.
		int before = CourseBackend.nextBeginTimeCalls.size();
		start(CourseActivity.class);
		Wait.until(() -> CourseDb.getNextBeginTime("6501") != null);
		Map<String, String> call = CourseBackend.nextBeginTimeCalls.get(before);
		assertEquals("8", call.get("userID"));
		// The request sends the uid, an empty subject id and platform source 1.
		assertEquals("", call.get("eduSubjectID"));
		assertEquals("1", call.get("platformSource"));
		// The times are kept per subject in CourseDb, so the test waits until they are stored and
		// then reads one.
		assertEquals("2027-03-01 19:00:00", CourseDb.getNextBeginTime("101"));
	}

	@Test
	public void updateCourseInfoAuthorisesByTheBoughtStateTheListAndTheLoginAndMarksSpecialCourses() throws Exception {
		CourseActivity courses = start(CourseActivity.class);
		CourseInfo info = new CourseInfo();
		info.setSubjectId("201");
		// The status has spaces around 294; even so it marks the course special, while 29x clears
		// the mark.
		info.setStatus(" 294 ");
		CourseBackend.markBought("9", "201");
		// When logged out, even a bought subject is not authorised.
		courses.updateCourseInfo(info, "tabclassroomClassList");
		assertFalse("logged out", PageExtra.isCourseAuthorized());

		PageExtra.setUid("9");
		PageExtra.setLoggedIn(true);
		courses.updateCourseInfo(info, "tabclassroomCourseList");
		// From the course list, the bought state counts only after the user's courses have been
		// synced.
		assertFalse("not synced yet", PageExtra.isCourseAuthorized());
		courses.updateCourseInfo(info, "tabclassroomClassList");
		// From the class list, the purchase authorises the course at once.
		assertTrue("the class list authorises", PageExtra.isCourseAuthorized());
		assertTrue(AppPreferences.getInstance().getBoolean("extra-special-course", false));
		info.setStatus("29x");
		courses.updateCourseInfo(info, "tabclassroomCourseList");
		assertFalse(AppPreferences.getInstance().getBoolean("extra-special-course", false));

		// Loading my courses syncs the bought courses, and after that the course list authorises
		// too.
		loaded(start(CourseActivity.class));
		courses.updateCourseInfo(info, "tabclassroomCourseList");
		assertTrue("bought after the sync", PageExtra.isCourseAuthorized());
	}

	@Test
	public void theStudyRecordAndTheOpenCoursesListTheSubjects() throws Exception {
		PageExtra.setUid("5");
		PageExtra.setSubjectId("102");
		// Two records for the same subject, one for user 5 and one for user 6. Only user 5's
		// shows, as the lecture name and the time joined by two spaces.
		CourseBackend.recordStudy("5", "102", "第2讲", "2026-12-01 20:00:00");
		CourseBackend.recordStudy("6", "102", "第3讲", "2026-12-02 20:00:00");
		assertEquals(List.of("第2讲  2026-12-01 20:00:00"), loaded(start(RecordActivity.class)));
		// The open courses list the subject's three classes with their next begin times.
		assertEquals(List.of("经济法基础基础班  2027-03-01 19:00:00", "经济法基础精讲班  2027-04-01 19:00:00",
				"经济法基础串讲班  2027-05-01 19:00:00"), loaded(start(OpenCourseActivity.class)));
	}
}
