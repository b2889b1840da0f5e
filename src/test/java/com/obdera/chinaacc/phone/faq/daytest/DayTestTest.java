/*
 * Robolectric tests drive the daily-practice screens against the local stub backend: DayTestMain
 * shows one card per subject saved for the user, and a tap on a card starts DayTestInfo for that
 * card's question. setUp starts and clears the backend, sets uid u1 and saves two subjects, but
 * stores a question only for the first, so the second card stays empty. The helpers main, card,
 * open, choose and submit wrap the launch, tap and submit steps, and open only works after a card
 * click has recorded a started activity. Loading and submitting complete asynchronously, so tests
 * poll with Wait.until before they assert.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.service.AccountService;
import com.obdera.chinaacc.phone.app.ui.MyExamActivity;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.chinaacc.phone.exam.entity.QuestionOption;
import com.obdera.chinaacc.phone.exam.task.ExamView;
import com.obdera.frame.util.DateUtil;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.FaqBackend;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DayTestTest {

	/**
	 * The stub question is stored under this date, and the screen's date label is checked against
	 * it, so both agree only while the test runs within one day.
	 */
	private final String today = DateUtil.formatDate(new Date());
	/**
	 * Id the backend returned for the single-choice question; the first test reads the backend's
	 * answers for that question by it.
	 */
	private String single;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		FaqBackend.clear();
		// The same uid is used for PageExtra and for the saved subjects, so the main screen builds
		// two cards, 101 at position 0 and 102 at position 1.
		PageExtra.setUid("u1");
		AccountService.saveInfoItems("u1", Arrays.asList(new InfoItem("101", "初级会计实务"), new InfoItem("102", "经济法基础")));
		// Type 1 is asserted later as a single-choice question whose correct answer is A, so
		// choosing option 0 must be judged right.
		single = FaqBackend.addDayTest("101", today, 1, "下列各项中，属于流动资产的是？", "A", "存货属于流动资产。", "流动资产",
				"存货", "固定资产", "无形资产");
	}

	/** The daily practice as "我的考试" opens it, with its first card's question loaded. */
	private static DayTestMain main() throws Exception {
		// setup() returns before the first card's question has arrived, so the wait below is what
		// lets card and open see loaded data.
		DayTestMain main = Robolectric.buildActivity(DayTestMain.class,
				new Intent(RuntimeEnvironment.getApplication(), DayTestMain.class)).setup().get();
		Wait.until(() -> !main.questions.get(0).isEmpty());
		return main;
	}

	private static View card(DayTestMain main, int position) {
		// A fresh view with no recycled view and no parent, so its texts show the adapter's
		// current data rather than an old row.
		return main.coverAdapter.getView(position, null, null);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The card's question opened, as a tap on the card opens it. */
	private static DayTestInfo open(DayTestMain main, int position) {
		// Robolectric only records started activities, so the intent the card's click started is
		// checked and then replayed into a new DayTestInfo.
		card(main, position).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DayTestInfo.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DayTestInfo.class, intent).setup().get();
	}

	private static void choose(DayTestInfo info, int option) {
		ListView list = (ListView) info.findViewById(R.id.lv_ques_body);
		// The position is option + 1 because the list's first row is not a choice; with this
		// offset option 0 gives answer A and option 2 gives C, as the later checks expect.
		shadowOf(list).performItemClick(option + 1);
	}

	private static void submit(DayTestInfo info) {
		info.findViewById(R.id.tv_question_submit).performClick();
	}

	@Test
	public void todaysQuestionIsAnsweredAndItsResultShown() throws Exception {
		DayTestMain main = main();
		assertEquals("初级会计实务", text(main, R.id.bar_title));
		assertEquals(DateUtil.toShowDate(today), text(main, R.id.tv_daytest_date));
		assertEquals("未作答，点击答题", text(card(main, 0), R.id.tv_card_state));

		DayTestInfo info = open(main, 0);
		assertEquals("单项选择题", text(info, R.id.tv_ques_type));
		assertEquals("下列各项中，属于流动资产的是？", text(info, R.id.tv_question_title));
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_time_counter).getVisibility());
		choose(info, 0);
		submit(info);
		// The map is keyed by user id and holds the letters the backend received for this
		// question.
		Map<String, String> answers = FaqBackend.dayAnswers.get(single);
		// selectable turning false is the sign the submit finished; the backend record and the
		// result views are only checked after it.
		Wait.until(() -> !info.selectable);
		assertEquals("A", answers.get("u1"));
		assertEquals("回答正确", text(info, R.id.tv_isright));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_footer_layout).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.rl_question_submit).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.gifView).getVisibility());

		// back on the cards the answer shows; reopened, the question is locked with its result
		info.findViewById(R.id.bar_left).performClick();
		// info's result intent is handed back to main as the reply to request code 1 on the intent
		// main started for result; main is expected to mark the card answered from it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1,
				shadowOf(info).getResultIntent());
		Wait.until(() -> main.questions.get(0).isAnswered());
		assertEquals("已作答：A", text(card(main, 0), R.id.tv_card_state));
		DayTestInfo again = open(main, 0);
		// One attempt so far, and it was correct, so the census counts 1 and a 100% rate.
		assertEquals("本题已被回答1次,正确率100%", text(again, R.id.tv_ques_census));
		assertEquals(View.GONE, again.findViewById(R.id.rl_time_counter).getVisibility());
		// A locked question ignores new picks: item 0 keeps the status it has as the saved answer,
		// and item 1 stays at 0 though it was tapped.
		choose(again, 1);
		assertEquals("a locked question keeps its answer", 3, ((QuestionOption) again.optionAdapter.getItem(0)).getStatus());
		assertEquals(0, ((QuestionOption) again.optionAdapter.getItem(1)).getStatus());
	}

	@Test
	public void aSubjectWithoutAQuestionShowsTheEmptyState() throws Exception {
		DayTestMain main = main();
		// Subject 102 has no stored question, so its card shows the empty text and its opened
		// screen shows LoadErrLayout with the body INVISIBLE, not GONE.
		assertEquals("暂无题目", text(card(main, 1), R.id.tv_card_state));
		DayTestInfo info = open(main, 1);
		assertEquals(View.VISIBLE, info.findViewById(R.id.LoadErrLayout).getVisibility());
		assertEquals(View.INVISIBLE, info.findViewById(R.id.ll_question_body).getVisibility());

		// opened without a question at all it shows the same
		DayTestInfo none = Robolectric.buildActivity(DayTestInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), DayTestInfo.class)).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.LoadErrLayout).getVisibility());
	}

	@Test
	public void withoutSubjectsTheErrorShowsAndRefreshTriesAgain() throws Exception {
		// An empty subject list leaves the main screen nothing to load, so it must end on the load
		// error.
		AccountService.saveInfoItems("u1", new java.util.ArrayList<InfoItem>());
		DayTestMain main = Robolectric.buildActivity(DayTestMain.class,
				new Intent(RuntimeEnvironment.getApplication(), DayTestMain.class)).setup().get();
		View error = main.findViewById(R.id.load_err);
		// Waiting for the progress layer to hide, not for the error, makes sure loading is over
		// before the error's visibility is judged.
		Wait.until(() -> main.findViewById(R.id.layerProgress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, error.getVisibility());

		// A subject saved before the retry tap lets the same activity recover: the error hides and
		// the title shows that subject.
		AccountService.saveInfoItems("u1", Arrays.asList(new InfoItem("101", "初级会计实务")));
		error.findViewById(R.id.load_err_retry).performClick();
		// Both conditions are checked because questions can still be empty right after the retry.
		Wait.until(() -> !main.questions.isEmpty() && !main.questions.get(0).isEmpty());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("初级会计实务", text(main, R.id.bar_title));
	}

	@Test
	public void choicesFollowTheQuestionTypeAndAWrongOrMissingAnswerIsTold() throws Exception {
		// A type 2 question with answer AC for subject 102, whose stem is an HTML table; it
		// belongs to the second card.
		FaqBackend.addDayTest("102", today, 2, "<table><tr><td>下列属于期间费用的有？</td></tr></table>", "AC", "", "期间费用", "管理费用", "制造费用",
				"销售费用");
		DayTestMain main = main();
		DayTestInfo single = open(main, 0);
		// Submitting with nothing chosen only toasts and keeps the question open.
		submit(single);
		assertEquals("请答题后再提交", ShadowToast.getTextOfLatestToast());
		// On a single choice the second pick replaces the first, so C is sent against answer A and
		// judged wrong.
		choose(single, 0);
		choose(single, 2);
		submit(single);
		Wait.until(() -> !single.selectable);
		assertEquals("a single choice keeps the last pick", "C", text(single, R.id.tv_your_answer));
		assertEquals("回答错误", text(single, R.id.tv_isright));

		// main() only waited for the first card, so setupCoverFlow is called at position 1 with
		// the screen's own indicator items and day to load the second card's question.
		main.setupCoverFlow(main.indicatorItems, main.selectedDay, 1);
		Wait.until(() -> !main.questions.get(1).isEmpty());
		DayTestInfo multiple = open(main, 1);
		assertEquals("多项选择题", text(multiple, R.id.tv_ques_type));
		assertTrue("a stem with a table shows in ExamView",
				((ViewGroup) multiple.findViewById(R.id.ll_head)).getChildAt(0) instanceof ExamView);
		// Picks C, B, A, then B again; the second tap on B drops it, leaving A and C, which the
		// screen shows in letter order as AC.
		choose(multiple, 2);
		choose(multiple, 1);
		choose(multiple, 0);
		choose(multiple, 1);
		submit(multiple);
		Wait.until(() -> !multiple.selectable);
		assertEquals("AC", text(multiple, R.id.tv_your_answer));
		assertEquals("回答正确", text(multiple, R.id.tv_isright));
		// At least one toast was shown, the one refusing the empty submit.
		assertTrue(ShadowToast.shownToastCount() >= 1);
	}

	@Test
	public void theCountdownRunsWhileTheScreenIsShown() throws Exception {
		DayTestInfo info = open(main(), 0);
		// Three seconds of main-looper time are expected to leave 01:57 on the countdown;
		// formatSeconds writes minutes and seconds with two digits each, e.g. 125 s gives 02:05.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("01:57", text(info, R.id.tv_cal_time));
		assertEquals("02:05", DayTestInfo.formatSeconds(125));
		assertEquals("00:00", DayTestInfo.formatSeconds(0));
	}

	@Test
	public void oneChangeOfTheUsersExamsReloadsTheCardsOnce() throws Exception {
		DayTestMain main = main();
		// Ten idles 100 ms apart let the first load and any follow-up requests settle before the
		// count is read.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		int before = FaqBackend.dayTestRequests.get();
		// One change on MyExamActivity.updateUri must cause exactly one more day-test request; the
		// 300 ms sleep and the final idle give a duplicate reload time to show up.
		main.getContentResolver().notifyChange(MyExamActivity.updateUri, null);
		Wait.until(() -> FaqBackend.dayTestRequests.get() > before);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before + 1, FaqBackend.dayTestRequests.get());
	}

	/**
	 * Overload for activities; Java picks it for main and info, and the View overload for cards.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
