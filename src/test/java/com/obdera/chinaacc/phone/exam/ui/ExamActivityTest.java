/*
 * Runs a paper through ExamActivity under Robolectric, with the paper put on the stub exam backend
 * by PaperScreensTest.putPaper and the session reset after each test. start builds the activity
 * for PAPER with a cmd of 0 to answer or 1 to look at stored questions, then waits until a
 * question view shows or the activity has finished. choose taps an option of the shown question.
 * Tests read activity fields such as optionAnswers, useTime and currentIndex directly, advance the
 * main looper to drive the timer, and check what was stored through PaperDao and ExamDbService.
 */
package com.obdera.chinaacc.phone.exam.ui;

import static com.obdera.chinaacc.phone.exam.ui.PaperScreensTest.CENTER;
import static com.obdera.chinaacc.phone.exam.ui.PaperScreensTest.text;
import static com.obdera.chinaacc.phone.exam.ui.PaperScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.ui.FaqTopicActivity;

import java.time.Duration;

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

/** Doing a paper: its questions, answers, timer, favourites, pause, hand-in and the answer card. */
@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

	/**
	 * Paper 1 with id v1 and 3 questions, matching what putPaper adds to the backend.
	 */
	private static final ExamPaper PAPER = new ExamPaper(1, "v1", "模拟试卷一", "ch1", 3);

	@After
	public void tearDown() {
		PaperScreensTest.resetSession();
	}

	@Before
	public void setUp() throws Exception {
		PaperScreensTest.putPaper();
		AppPreferences.getInstance().putString("extra-user-name", "zhang");
	}

	private static ExamActivity start(int cmd) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra("center", CENTER)
				.putExtra("paper", PAPER).putExtra("cmd", cmd);
		ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
		// Questions load off the main thread, so the wait also ends if the activity finishes, as
		// it does in look mode when no questions are stored.
		waitFor(() -> exam.viewFlow.getSelectedView() != null || exam.isFinishing());
		return exam;
	}

	/** Taps option n (0-based) of the question shown. */
	private static void choose(ExamActivity exam, int option) {
		ListView list = (ListView) exam.viewFlow.getSelectedView();
		// performItemClick counts header rows, so the header count is added: with one header,
		// option 1 becomes position 2.
		list.performItemClick(null, option + list.getHeaderViewsCount(), 0);
	}

	/** The rows of the personal page's favourite or wrong questions. */
	private static String questionRows(Class<? extends StoreExamActivity> screen) {
		// Builds the screen fresh on each call, so its list reflects the store at that moment;
		// rows are joined by | in list order.
		ListView list = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.examPaperRecordListView);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			rows.append(rows.length() > 0 ? "|" : "").append(list.getItemAtPosition(i));
		}
		return rows.toString();
	}

	private static AlertDialog lastDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aPaperIsDoneAndHandedInWithItsScore() throws Exception {
		ExamActivity exam = start(0);
		assertEquals("模拟试卷一", text(exam, R.id.titlebarTextView));
		assertEquals("1/3", text(exam, R.id.countTextView));
		// Handing in with nothing answered only shows a toast and opens no dialog.
		exam.findViewById(R.id.rightButton).performClick();
		assertEquals(exam.getString(R.string.exam_not_do_question), ShadowToast.getTextOfLatestToast());
		assertNull(lastDialog());

		// Tapping B, then A, then B leaves only index 1, so a single-choice question keeps just
		// the last tap.
		choose(exam, 1); // q1: B, right (2 points)
		choose(exam, 0);
		choose(exam, 1);
		assertEquals("[1]", exam.optionAnswers.get("q1").toString());
		// Favouriting stores q1 for u1 and shows it on the favourites screen with its right
		// answer; a second tap removes it.
		exam.findViewById(R.id.Button_favorite).performClick();
		assertTrue(ExamDbService.isFavorite("q1", "u1"));
		assertEquals("取消收藏", text(exam, R.id.Button_favorite));
		assertEquals("资产是指？\n正确答案：B", questionRows(StoreExamActivity.class));
		exam.findViewById(R.id.Button_favorite).performClick();
		assertFalse(ExamDbService.isFavorite("q1", "u1"));
		exam.findViewById(R.id.showAnswerButton).performClick();
		assertEquals(View.VISIBLE, exam.viewFlow.getSelectedView().findViewById(R.id.answerLayout).getVisibility());
		assertEquals("正确答案：B", text(exam.viewFlow.getSelectedView(), R.id.rightAnswerTextView));

		exam.viewFlow.setSelection(1); // q2: A only of AC, wrong
		choose(exam, 0);
		assertEquals("2/3", text(exam, R.id.countTextView));
		exam.viewFlow.setSelection(2); // q3: a short answer the user scores 3.5 of 5
		((EditText) exam.viewFlow.getSelectedView().findViewById(R.id.shortAnswerEditText)).setText("资产和负债");
		assertEquals("资产和负债", exam.shortAnswers.get("q3"));
		SeekBar bar = (SeekBar) exam.viewFlow.getSelectedView().findViewById(R.id.selfScoreSeekBar);
		assertEquals(50, bar.getMax());
		// Progress 37 on a bar with max 50 ends as 3.5 points, as the 5.5 total below shows: 2 for
		// q1, 0 for q2 and 3.5 for q3.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 37, true);

		// Three seconds of main-looper time bring useTime to 3, so the timer ticks once per second
		// on that looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, exam.useTime);

		exam.findViewById(R.id.rightButton).performClick();
		// The positive button confirms the hand-in. The score, the done count of 3 and the wrong
		// question q2 are then stored for u1.
		lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> exam.isFinishing());
		assertEquals(5.5f, PaperDao.getRecordScore("u1", 1), 0);
		assertEquals(3, PaperDao.getDoneCount("u1", 1));
		assertEquals("属于流动资产的有？\n正确答案：AC", questionRows(ErrorExamActivity.class));
		Intent card = shadowOf(exam).getNextStartedActivity();
		assertEquals(QuestionListActivity.class.getName(), card.getComponent().getClassName());
		assertTrue(card.getBooleanExtra("isFinished", false));

		// the card of the handed-in paper: its score, and a share
		QuestionListActivity result = Robolectric.buildActivity(QuestionListActivity.class, card).setup().get();
		// Idling lets the card finish its loading before its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("模拟试卷一", text(result, R.id.titlebarTextView));
		assertTrue(text(result, R.id.summaryTextView).startsWith("得分：5.5\n共3题，已做3题"));
		result.findViewById(R.id.actionButton).performClick();
		android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.shareButton).performClick();
		Intent send = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, send.getAction());
		// The chooser wraps the plain text intent in EXTRA_INTENT, which carries the score
		// sentence.
		Intent text = send.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("《模拟试卷一》中得了5.5分"));
	}

	@Test
	public void pausingKeepsTheAnswersForTheNextStartOnly() throws Exception {
		ExamActivity exam = start(0);
		choose(exam, 1);
		exam.viewFlow.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		exam.onBackPressed();
		assertEquals("您是否要停止做题？", shadowOf(lastDialog()).getTitle().toString());
		// The negative button of the stop dialog keeps the answers and finishes the activity.
		lastDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exam.isFinishing());

		// The next start resumes on q2 with the same answer and 2 seconds used. A start after that
		// begins empty, so the kept state serves one start only.
		ExamActivity again = start(0);
		assertEquals("[1]", again.optionAnswers.get("q1").toString());
		assertEquals(1, again.currentIndex);
		assertEquals("q2", again.currentQuestionId);
		assertEquals(2, again.useTime);
		assertEquals("2/3", text(again, R.id.countTextView));
		again.finish();
		assertTrue(start(0).optionAnswers.isEmpty());
	}

	@Test
	public void theTimerStopsWhenThePaperIsLeft() throws Exception {
		ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra("center", CENTER).putExtra("paper", PAPER)).setup();
		// examStarted is set once the timer runs. After destroy, three more seconds of looper time
		// must leave useTime unchanged.
		waitFor(() -> controller.get().examStarted);
		int used = controller.get().useTime;
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(used, controller.get().useTime);
	}

	@Test
	public void theAnswerCardJumpsToAQuestion() throws Exception {
		ExamActivity exam = start(0);
		choose(exam, 1);
		exam.findViewById(R.id.Button_card).performClick();
		// The card is started for a result, so the question picked there comes back through
		// receiveResult.
		Intent cardIntent = shadowOf(exam).getNextStartedActivityForResult().intent;
		QuestionListActivity card = Robolectric.buildActivity(QuestionListActivity.class, cardIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("做题概况", text(card, R.id.titlebarTextView));
		android.widget.GridView grid = (android.widget.GridView) card.findViewById(R.id.questionGridView);
		assertEquals(3, grid.getAdapter().getCount());
		// Cell 0, answered above, is selected; cell 2 is not.
		assertTrue(grid.getAdapter().getView(0, null, grid).isSelected());
		assertFalse(grid.getAdapter().getView(2, null, grid).isSelected());
		// Tapping cell 2 sets RESULT_OK, and feeding that result back moves the exam to index 2,
		// which is q3.
		grid.performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		shadowOf(exam).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
		assertEquals(2, exam.currentIndex);
		assertEquals("q3", exam.currentQuestionId);
	}

	@Test
	public void askingFollowsTheCourseAndLoginGate() throws Exception {
		ExamActivity exam = start(0);
		// Asking passes two gates in order: not bought shows the course dialog, bought but not
		// logged in shows the login message, and only both together open FaqTopicActivity with the
		// question, the centre's s5 and the paper name.
		exam.findViewById(R.id.Button_ask).performClick();
		assertEquals(exam.getString(R.string.course_not_buy_course_faq_download_exam),
				shadowOf(lastDialog()).getMessage().toString());
		assertNull(shadowOf(exam).getNextStartedActivity());

		PageExtra.setBought(true);
		exam.findViewById(R.id.Button_ask).performClick();
		assertEquals("请先登录已购买课程的账号", shadowOf(lastDialog()).getMessage().toString());
		assertNull(shadowOf(exam).getNextStartedActivity());

		PageExtra.setLoggedIn(true);
		exam.findViewById(R.id.Button_ask).performClick();
		Intent ask = shadowOf(exam).getNextStartedActivity();
		assertEquals(FaqTopicActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("q1", ask.getStringExtra("QNo"));
		assertEquals("第1题", ask.getStringExtra("QNoName"));
		assertEquals("s5", ask.getStringExtra("siteCourseID"));
		assertEquals("模拟试卷一", ask.getStringExtra("QNoPaperName"));
	}

	@Test
	public void lookingAtAPaperNeedsItsStoredQuestions() throws Exception {
		// Look mode on paper 1 before any questions are stored finishes at once with the 没有试题
		// toast.
		ExamActivity none = start(1);
		assertTrue(none.isFinishing());
		assertEquals("没有试题", ShadowToast.getTextOfLatestToast());

		// Answer mode stores the questions, so look mode then stays open, hides the hand-in button
		// and ignores taps on options.
		start(0).finish(); // stores the questions
		ExamActivity look = start(1);
		assertFalse(look.isFinishing());
		assertEquals(View.INVISIBLE, look.findViewById(R.id.rightButton).getVisibility());
		choose(look, 1);
		assertTrue(look.optionAnswers.isEmpty());
	}
}
