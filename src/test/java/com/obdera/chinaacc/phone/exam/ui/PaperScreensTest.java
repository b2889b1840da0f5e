/*
 * Tests the paper list of exam centre 5, its question download for buyers, and the records screen,
 * and holds helpers that ExamActivityTest also uses. putPaper starts the stub backend, clears its
 * exam data, resets the session to user u1 and adds one paper of three questions. resetSession
 * restores the guest values of the static PageExtra fields after each test; waitFor polls a
 * condition while running the main looper; text and row read views. Screens load from the backend
 * on background threads, so list assertions come after waitFor.
 */
package com.obdera.chinaacc.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamCenter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.task.UpdateService;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.ExamBackend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The paper list of an exam centre and the records of answered papers. */
@RunWith(RobolectricTestRunner.class)
public class PaperScreensTest {

	/**
	 * Centre 5 with site course id s5 and c5. The backend keys records by u1/c5, and the ask
	 * screen receives s5 as siteCourseID.
	 */
	static final ExamCenter CENTER = new ExamCenter("5", "会计实务题库", "s5", "c5");

	/** Centre 5: paper 1 ("v1") with a single choice, a multiple choice and a short answer. */
	static void putPaper() throws Exception {
		BackendServer.start();
		ExamBackend.clear();
		resetSession();
		PageExtra.setUid("u1");
		ExamBackend.addPaper("5", 1, "v1", "模拟试卷一", "ch1");
		ExamBackend.addPart("5", "v1", "p1", "单项选择题");
		// Right answers are B and AC, as the answer rows show; q1 is worth 2 points, which the 5.5
		// hand-in total relies on.
		ExamBackend.addChoice("v1", "q1", "第1题", "p1", 1, "资产是指？", "B", 2, "负债", "企业拥有的资源", "收入");
		ExamBackend.addChoice("v1", "q2", "第2题", "p1", 2, "属于流动资产的有？", "AC", 3, "存货", "厂房", "应收账款");
		// q3 is a short answer worth 5 points, which the self-score bar of max 50 covers.
		ExamBackend.addShort("v1", "q3", "第3题", "p1", "简述会计要素。", "资产、负债、所有者权益、收入、费用、利润", 5);
	}

	/** PageExtra's fields outlive a test: each starts and leaves a guest's session. */
	@After
	public void resetSessionAfter() {
		resetSession();
	}

	/**
	 * Empty uid and subject name with both flags false. The subject id is left as it was set.
	 */
	public static void resetSession() {
		PageExtra.setUid("");
		PageExtra.setSubjectName("");
		PageExtra.setBought(false);
		PageExtra.setLoggedIn(false);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, idling the main looper and then sleeping 20 ms each time, so
		// about 10 seconds at most. The final idle and check run even when the loop ends early, so
		// callbacks posted by the last step are delivered before the assert.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		putPaper();
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh view at position plus the header count, so the row reflects
		// the data as it is now rather than the last layout.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void thePapersOfACentreComeFromTheServerAndAreKept() throws Exception {
		PaperActivity activity = Robolectric.buildActivity(PaperActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PaperActivity.class).putExtra("center", CENTER)).setup().get();
		assertEquals("会计实务题库", text(activity, R.id.titlebarTextView));
		ListView list = activity.controller.paperListView;
		// Header rows are subtracted, so 1 means exactly one paper row.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
		assertEquals("模拟试卷一", text(row(list, 0), R.id.paperNameTextView));
		assertEquals("共3题，未做3题", text(row(list, 0), R.id.paperCountTextView));
		assertEquals("还没有做题记录", text(row(list, 0), R.id.paperRecordTextView));
		// The papers are kept locally for u1 as well as shown, and the part name arrives with
		// them.
		assertTrue(PaperDao.hasPapers("5", "u1"));
		waitFor(() -> "单项选择题".equals(ExamDbService.getPartName("p1")));
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

		// pull to refresh: a paper the server has since then appears
		ExamBackend.addPaper("5", 2, "v2", "模拟试卷二", "ch1");
		activity.controller.paperListView.startRefresh();
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);

		// a paper done: its row counts the questions left and shows the score
		PaperDao.addRecord("u1", 1, "5", 7.5f, 60, 2, "2026-12-16 10:00:00", false);
		row(list, 0).performClick();
		Intent exam = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals(0, exam.getIntExtra("cmd", -1));
		// Returning RESULT_OK from the exam makes the list reread the records.
		shadowOf(activity).receiveResult(exam, android.app.Activity.RESULT_OK, null);
		assertEquals("共3题，未做1题", text(row(list, 0), R.id.paperCountTextView));
		assertEquals("上次得分 7.5（2026-12-16 10:00:00）", text(row(list, 0), R.id.paperRecordTextView));

		// "历史" opens the records of the centre
		activity.findViewById(R.id.rightButton).performClick();
		Intent records = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordPaperActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("5", ((ExamCenter) records.getSerializableExtra("center")).getCenterId());
	}

	@Test
	public void theQuestionDownloadIsForBuyersOnly() throws Exception {
		PaperActivity activity = Robolectric.buildActivity(PaperActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PaperActivity.class).putExtra("center", CENTER)).setup().get();
		waitFor(() -> PaperDao.hasPapers("5", "u1"));
		// Without a purchase, the dialog asks for a bought account and no service starts.
		activity.findViewById(R.id.exam_download_layout).performClick();
		assertEquals("请先登录已购买课程的账号",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedService());

		PageExtra.setBought(true);
		activity.findViewById(R.id.exam_download_layout).performClick();
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("下载中", text(activity, R.id.examDownloadTextView));
		// Robolectric only records startService, so the service is run here. When the download
		// finishes, all 3 questions are stored and currentCenterId is -1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitFor(() -> "下载完成".equals(text(activity, R.id.examDownloadTextView)));
		assertEquals(3, ExamDbService.getQuestions("v1").size());
		assertEquals(-1, UpdateService.currentCenterId);

		// Without a center extra, a tap on download starts nothing.
		PaperActivity none = Robolectric.buildActivity(PaperActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PaperActivity.class)).setup().get();
		none.findViewById(R.id.exam_download_layout).performClick();
		assertNull(shadowOf(none).getNextStartedService());
	}

	@Test
	public void recordsOpenToLookAtAndSyncForABuyer() throws Exception {
		ExamPaper paper = new ExamPaper(1, "v1", "模拟试卷一", "ch1", 3);
		// Two papers are stored but only paper 1 has a record, and the records list shows only
		// that paper.
		PaperDao.savePapers("5", "u1", java.util.Arrays.asList(paper, new ExamPaper(2, "v2", "模拟试卷二", "ch1", 4)));
		PaperDao.addRecord("u1", 1, "5", 7.5f, 60, 2, "2026-12-16 10:00:00", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordPaperActivity.class).putExtra("record", true)
				.putExtra("center", CENTER);
		RecordPaperActivity records = Robolectric.buildActivity(RecordPaperActivity.class, intent).setup().get();
		ListView list = (ListView) records.findViewById(R.id.examPaperRecordListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("上次得分 7.5（2026-12-16 10:00:00）", text(row(list, 0), R.id.paperRecordTextView));
		// The sync button is hidden for a guest.
		assertEquals(View.GONE, records.findViewById(R.id.rightButton).getVisibility());
		list.performItemClick(row(list, 0), 0, 0);
		Intent look = shadowOf(records).getNextStartedActivity();
		assertEquals(ExamActivity.class.getName(), look.getComponent().getClassName());
		assertEquals(1, look.getIntExtra("cmd", -1));

		// a logged-in buyer syncs: the server keeps this record and gives one from another device
		PageExtra.setLoggedIn(true);
		PageExtra.setBought(true);
		// A record for paper 2, as another device would have uploaded it, is added straight into
		// the backend's map under u1/c5.
		java.util.Map<String, Object> other = new java.util.HashMap<String, Object>();
		other.put("paperId", 2);
		other.put("centerId", "5");
		other.put("score", 9);
		other.put("useTime", 100);
		other.put("doneCount", 4);
		other.put("recordTime", "2026-12-15 09:00:00");
		ExamBackend.records.computeIfAbsent("u1/c5", k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(other);
		RecordPaperActivity synced = Robolectric.buildActivity(RecordPaperActivity.class, intent).setup().get();
		synced.findViewById(R.id.rightButton).performClick();
		ListView syncedList = (ListView) synced.findViewById(R.id.examPaperRecordListView);
		// Sync sends the local record and pulls the backend's, so both sides end with 2 records
		// and paper 2's score of 9 is stored locally.
		waitFor(() -> syncedList.getAdapter().getCount() == 2);
		assertEquals(2, ExamBackend.records.get("u1/c5").size());
		assertEquals(9f, PaperDao.getRecordScore("u1", 2), 0);
	}
}
