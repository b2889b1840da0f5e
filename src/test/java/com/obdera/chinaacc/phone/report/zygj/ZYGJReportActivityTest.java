/*
 * Checks the study report screen opened with no extras, so that it uses the session's user and
 * subject. It seeds the stub backend with chapter scores and checks the title, the combined-score
 * header and one chapter's formatted child row. It then adds a chapter and refreshes, and checks
 * that the new chapter appears with a zero rate. The backend's report store is cleared before each
 * test, and the shared session is reset after it.
 */
package com.obdera.chinaacc.phone.report.zygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.ui.PaperScreensTest;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.ExamBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZYGJReportActivityTest {

	@After
	public void tearDown() {
		// The session fields set through PageExtra outlive each test's application, so they are
		// reset here and do not leak into later tests.
		PaperScreensTest.resetSession();
	}

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// Chapters added by earlier tests stay in this static store, so it is emptied to keep the
		// group counts below exact.
		ExamBackend.reports.clear();
	}

	/**
	 * Polls up to 500 times, running pending main-looper work and sleeping 20 ms each round (about
	 * 10 s in all), then fails if the condition still does not hold.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void theReportOfTheCurrentCourseShowsChaptersAndRefreshes() throws Exception {
		PageExtra.setUid("u7");
		PageExtra.setSubjectName("初级会计实务");
		ExamBackend.addChapter("u7", 1, "第一章 总论", 50, 6, 10, 8, 10);
		// the login screen's report entry gives no extras: the current user and course
		ZYGJReportActivity report = Robolectric.buildActivity(ZYGJReportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZYGJReportActivity.class)).setup().get();
		// The title is the fixed report label, a line break, then the subject name set through
		// PageExtra above.
		assertEquals("学习报告\n初级会计实务", ((TextView) report.findViewById(R.id.bar_title)).getText().toString());
		// The report loads in the background, so nothing about its rows can be checked until the
		// adapter holds the one seeded chapter.
		waitFor(() -> report.adapter.getGroupCount() == 1);
		assertFalse(report.refreshLayout.isRefreshing());
		assertEquals("综合得分\n70.0", report.headerView.getText().toString());
		// The group is expanded before its child view is asked for, as a user tap would do.
		report.listView.expandGroup(0);
		// A null convert view makes the adapter build a fresh child row.
		ZYGJChildItemView child = (ZYGJChildItemView) report.adapter.getChildView(0, 0, true, null, report.listView);
		assertEquals("50%", ((TextView) child.findViewById(R.id.tv0)).getText().toString());
		assertEquals("6.00/10.00", ((TextView) child.findViewById(R.id.tv1)).getText().toString());
		assertEquals("8.00/10.00", ((TextView) child.findViewById(R.id.tv2)).getText().toString());

		// pull to refresh: a chapter learned since then appears; one without scores shows rate 0
		ExamBackend.addChapter("u7", 2, "第二章 资产", 0, 0, 0, 0, 0);
		// Calls the refresh callback directly, as a pull gesture on the refresh layout would.
		report.onRefresh();
		waitFor(() -> report.adapter.getGroupCount() == 2);
		assertEquals("第二章 资产", report.adapter.getGroup(1).smallListName);
		// The second chapter was seeded with all-zero scores, and its rate must come out as 0.
		assertEquals(0f, report.adapter.getGroup(1).learnScoreRate, 0);
	}
}
