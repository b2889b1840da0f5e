/*
 * Robolectric tests cover the FAQ screens against the stub backend: the FAQ tab list, the ask
 * screen, the drafts list, the thread details and the essence list. setUp starts and clears the
 * backend and sets user and subject in PageExtra; it also saves the FAQ_ASK and FAQ_QUESTIONS URLs
 * from the ConfigManager properties, which some tests point at a missing path to make requests
 * fail, and tearDown writes them back. A screen is usually started from the intent the previous
 * screen recorded, so it gets the same extras. A send that fails is expected to leave a draft in
 * QuestionDb, and the tab and drafts screens are expected to follow changes to that store.
 */
package com.obdera.chinaacc.phone.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.db.QuestionDb;
import com.obdera.frame.config.ConfigManager;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.FaqBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqScreensTest {

	/**
	 * The screens read their URLs from this same properties object, so an edit here reaches their
	 * next request; that is why tearDown restores the two keys.
	 */
	private final Properties settings = ConfigManager.getInstance().getProperties();
	private String askUrl;
	private String questionsUrl;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		FaqBackend.clear();
		PageExtra.setUid("u1");
		PageExtra.setSubjectId("101");
		PageExtra.setSubjectName("初级会计实务");
		askUrl = settings.getProperty("FAQ_ASK");
		questionsUrl = settings.getProperty("FAQ_QUESTIONS");
	}

	@After
	public void tearDown() {
		settings.setProperty("FAQ_ASK", askUrl);
		settings.setProperty("FAQ_QUESTIONS", questionsUrl);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The FAQ tab, with its list loaded. */
	private static FaqMainActivity main() throws Exception {
		FaqMainActivity main = start(FaqMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), FaqMainActivity.class));
		// The tab ends either empty or with topics; waiting for either state avoids assuming
		// whether the backend holds questions yet.
		Wait.until(() -> main.findViewById(R.id.faq_main_empty).getVisibility() == View.VISIBLE
				|| !main.topics.isEmpty());
		return main;
	}

	/** The ask screen as the FAQ tab's "提问" opens it, with the text typed in. */
	private static FaqAskLandscapeActivity ask(FaqMainActivity main, String text) {
		// The tab's right title button is the ask action; its recorded intent is replayed so the
		// ask screen gets the extras the tab put in.
		main.findViewById(R.id.rightButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FaqAskLandscapeActivity.class.getName(), intent.getComponent().getClassName());
		FaqAskLandscapeActivity ask = start(FaqAskLandscapeActivity.class, intent);
		((EditText) ask.findViewById(R.id.faq_from_content)).setText(text);
		return ask;
	}

	private static void send(FaqAskLandscapeActivity ask) {
		ask.findViewById(R.id.rightButton).performClick();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row from the adapter with the list as parent and reads one TextView, so no
		// laid-out children are needed.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void askAQuestionWithAPhoto() throws Exception {
		FaqMainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.faq_main_empty).getVisibility());
		FaqAskLandscapeActivity ask = ask(main, "长期股权投资的成本法和权益法有何区别？");
		assertEquals("初级会计实务", ((TextView) ask.findViewById(R.id.faq_ask_title_landsc)).getText().toString());

		// A real 40 by 30 PNG in the cache dir gives the picker result a file that can actually be
		// decoded.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// a pick that cannot be read attaches nothing
		ask.findViewById(R.id.faq_from_photo).performClick();
		// Item 1 of the photo dialog starts a content pick, as the ACTION_GET_CONTENT check
		// further down shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// This first reply points at a file that does not exist, so the screen must toast the
		// failure and leave photoPath null.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picture.getParent(), "gone.png"))));
		assertEquals("选择图片失败", ShadowToast.getTextOfLatestToast());
		assertNull(ask.question.getPhotoPath());
		ask.findViewById(R.id.faq_from_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(ask).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The accepted pick is kept as a path to a real file.
		assertTrue(new File(ask.question.getPhotoPath()).isFile());

		send(ask);
		Wait.until(ask::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
		// The backend holds one thread for u1 and course 101; the title joins a fixed prefix and
		// the subject name, and photoUrl shows the picture went with the question.
		FaqBackend.Thread thread = FaqBackend.threads.get(0);
		assertEquals("u1", thread.uid);
		assertEquals("101", thread.siteCourseId);
		assertEquals("会计移动课堂 初级会计实务", thread.questions.get(0).get("title").getAsString());
		assertTrue(thread.questions.get(0).has("photoUrl"));

		// the tab lists it at once (the sent question changes QuestionDb)
		Wait.until(() -> main.topics.size() == 1);
		assertEquals("等待老师回答", row(list(main, R.id.faq_main_list), 0, R.id.faq_draft_content));
	}

	@Test
	public void anEmptyQuestionIsRefusedAndAFailedOneKeptAsADraft() throws Exception {
		// Text of only spaces counts as empty: the screen toasts and stays open.
		FaqAskLandscapeActivity ask = ask(main(), "   ");
		send(ask);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());

		// Repointing FAQ_ASK makes the next send fail on the same activity without restarting it.
		settings.setProperty("FAQ_ASK", BackendServer.BASE + "/faq/gone");
		((EditText) ask.findViewById(R.id.faq_from_content)).setText("存货跌价准备怎样计提？");
		send(ask);
		Wait.until(() -> "发送失败，问题已存入草稿箱".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(FaqBackend.threads.isEmpty());
		assertEquals("存货跌价准备怎样计提？", QuestionDb.getDrafts("u1").get(0).getContent());
		send(ask);
		// Three toasts by now: the empty refusal and two failures; the draft count staying 1 shows
		// the resend did not add a second row.
		Wait.until(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("a second failure keeps no second draft", 1, QuestionDb.getDrafts("u1").size());
	}

	@Test
	public void draftsAreListedOpenedSentAndDeleted() throws Exception {
		// Each of the three asks fails into a draft; resetting toasts lets each round wait for its
		// own single toast.
		settings.setProperty("FAQ_ASK", BackendServer.BASE + "/faq/gone");
		for (String text : new String[] { "第一问", "第二问", "第三问" }) {
			FaqAskLandscapeActivity ask = ask(main(), text);
			send(ask);
			Wait.until(() -> ShadowToast.shownToastCount() == 1);
			ShadowToast.reset();
		}
		settings.setProperty("FAQ_ASK", askUrl);

		main().findViewById(R.id.leftButton).performClick();
		DraftActivity drafts = start(DraftActivity.class, new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class));
		ListView grid = list(drafts, R.id.faq_draft_grid);
		assertEquals(3, grid.getAdapter().getCount());
		// Drafts are listed newest first, so the third one is at position 0.
		assertEquals("第三问", row(grid, 0, R.id.faq_draft_content));

		// opened: the ask screen with the draft; sent, the draft is gone
		shadowOf(grid).performItemClick(0);
		// A tap on a draft starts the ask screen with its text, checked on the replayed intent.
		Intent open = shadowOf(drafts).getNextStartedActivity();
		FaqAskLandscapeActivity ask = start(FaqAskLandscapeActivity.class, open);
		assertEquals("第三问", ((EditText) ask.findViewById(R.id.faq_from_content)).getText().toString());
		send(ask);
		Wait.until(ask::isFinishing);
		// The draft's text is what reached the backend.
		assertEquals("第三问", FaqBackend.threads.get(0).questions.get(0).get("content").getAsString());
		// A second of looper time lets the list reload after the store changed; the sent draft is
		// gone, leaving two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("reloaded a second after the change", 2, grid.getAdapter().getCount());

		// several deleted at once
		drafts.findViewById(R.id.leftButton).performClick();
		assertEquals("删除", ((TextView) drafts.findViewById(R.id.rightButton)).getText().toString());
		// Rows 0 and 1 are both selected before one delete removes them together.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		drafts.findViewById(R.id.rightButton).performClick();
		assertTrue(QuestionDb.getDrafts("u1").isEmpty());
		assertEquals(0, grid.getAdapter().getCount());
		// With no drafts left, leftButton shows its edit label again.
		assertEquals("编辑", ((TextView) drafts.findViewById(R.id.leftButton)).getText().toString());
	}

	@Test
	public void theDraftsWatchTheStoreOnceAndDeleteBeyondAHundredRows() throws Exception {
		// 101 drafts, one more than a hundred, saved the way getDrafts lists them.
		for (int i = 0; i < 101; i++) {
			Question q = new Question();
			q.setUid("u1");
			q.setContent("草稿" + i);
			QuestionDb.save(q, true);
		}
		ActivityController<DraftActivity> controller = Robolectric.buildActivity(DraftActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class)).setup();
		// Two more pause and resume cycles must not register the observer again, so exactly one
		// remains on CONTENT_URI.
		controller.pause().resume().pause().resume();
		DraftActivity drafts = controller.get();
		ContentResolver resolver = drafts.getContentResolver();
		assertEquals(1, shadowOf(resolver).getContentObservers(QuestionDb.CONTENT_URI).size());

		drafts.findViewById(R.id.leftButton).performClick();
		// Row 100 is the last of 101; newest first, that is the first draft saved, 草稿0, so after
		// the delete 100 remain and the last is 草稿1.
		shadowOf(list(drafts, R.id.faq_draft_grid)).performItemClick(100);
		drafts.findViewById(R.id.rightButton).performClick();
		assertEquals(100, QuestionDb.getDrafts("u1").size());
		assertEquals("草稿1", QuestionDb.getDrafts("u1").get(99).getContent());

		// Tearing the screen down must unregister its observer.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(resolver).getContentObservers(QuestionDb.CONTENT_URI).size());
	}

	@Test
	public void detailsShowTheAnswersRefreshOnAPullAndRetryAfterAnError() throws Exception {
		FaqAskLandscapeActivity ask = ask(main(), "应收账款的坏账怎样核算？");
		send(ask);
		Wait.until(ask::isFinishing);
		// On a freshly cleared backend the question just sent gets answered under id 1.
		FaqBackend.answer("1", "采用备抵法。");
		// A new tab instance is loaded after the answer, so its row shows the answered count.
		FaqMainActivity main = main();
		ListView topics = list(main, R.id.faq_main_list);
		assertEquals("已回答 1 条", row(topics, 0, R.id.faq_draft_content));
		shadowOf(topics).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();

		FaqDetailsActivity details = start(FaqDetailsActivity.class, open);
		// The details title marks a question asked on a course, unlike the exam case in the last
		// test.
		assertEquals("针对课程的提问", ((TextView) details.findViewById(R.id.titlebarTextView)).getText().toString());
		ListView thread = list(details, R.id.content_listview);
		Wait.until(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 1);
		assertEquals("我：应收账款的坏账怎样核算？", row(thread, 0, R.id.faq_question_content));
		assertTrue(row(thread, 0, R.id.faq_question_answer).startsWith("答：采用备抵法。"));

		// a second question in the thread shows after a pull down
		FaqBackend.Thread t = FaqBackend.threads.get(0);
		// A copy of the thread's first question adds a second entry that only a reload can show.
		t.questions.add(t.questions.get(0).deepCopy());
		// A 400 px downward drag on refresh_view must reload to two rows, with refreshing false
		// when it ends.
		pull(details.findViewById(R.id.refresh_view), 0, 400);
		Wait.until(() -> thread.getAdapter().getCount() == 2 && !details.refreshing);

		// the server fails: the error view; a tap on it tries again
		settings.setProperty("FAQ_QUESTIONS", BackendServer.BASE + "/faq/gone");
		FaqDetailsActivity failed = start(FaqDetailsActivity.class, open);
		View error = failed.findViewById(R.id.errorView);
		Wait.until(() -> error.getVisibility() == View.VISIBLE);
		// The URL is restored before the tap, so the retry reaches the backend and the error
		// hides.
		settings.setProperty("FAQ_QUESTIONS", questionsUrl);
		error.performClick();
		ListView again = list(failed, R.id.content_listview);
		Wait.until(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void anExamQuestionAskedAndAnsweredIsInTheSubjectsEssence() throws Exception {
		// These extras open the ask screen as from an exam question: course, question number and
		// name, paper name and type 1; the title joins paper name and question name.
		Intent fromExam = new Intent(RuntimeEnvironment.getApplication(), FaqTopicActivity.class);
		fromExam.putExtra("siteCourseID", "101");
		fromExam.putExtra("QNo", "q7");
		fromExam.putExtra("QNoName", "第7题");
		fromExam.putExtra("QNoPaperName", "模拟试卷一");
		fromExam.putExtra("type", 1);
		FaqTopicActivity ask = start(FaqTopicActivity.class, fromExam);
		assertEquals("模拟试卷一 第7题", ((TextView) ask.findViewById(R.id.faq_ask_title_landsc)).getText().toString());
		((EditText) ask.findViewById(R.id.faq_from_content)).setText("第7题为什么选B？");
		send(ask);
		Wait.until(ask::isFinishing);

		FaqEssenceNoChapterActivity essence = start(FaqEssenceNoChapterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FaqEssenceNoChapterActivity.class));
		// Before any answer the essence list is empty, so an unanswered question is not listed.
		Wait.until(() -> essence.findViewById(R.id.faq_main_empty).getVisibility() == View.VISIBLE);
		FaqBackend.answer("1", "因为B符合准则。");
		// A new instance after the answer lists the one topic.
		FaqEssenceNoChapterActivity again = start(FaqEssenceNoChapterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FaqEssenceNoChapterActivity.class));
		Wait.until(() -> again.topics.size() == 1);
		shadowOf(list(again, R.id.faq_main_list)).performItemClick(0);
		FaqDetailsActivity details = start(FaqDetailsActivity.class, shadowOf(again).getNextStartedActivity());
		// The details title marks a question asked on an exam item.
		assertEquals("针对题目的提问", ((TextView) details.findViewById(R.id.titlebarTextView)).getText().toString());
	}

	/**
	 * Down, move and up at x 10 within 100 ms, all dispatched to the given view, which is enough
	 * for a pull gesture.
	 */
	private static void pull(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}
}
