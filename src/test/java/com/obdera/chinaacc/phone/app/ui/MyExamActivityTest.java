/*
 * Checks the exam-following screen. It loads exam centres from ExamBackend and checks the rows the
 * user follows. A click saves the new choice to the backend. On back, it notifies updateUri and
 * opens DayTestMain only when the choice changed. setUp rebuilds the backend with two centres, of
 * which user u1 follows only "6".
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.faq.daytest.DayTestMain;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.ExamBackend;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyExamActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		ExamBackend.clear();
		ExamBackend.addCenter("5", "初级会计实务", "s5", "c5");
		ExamBackend.addCenter("6", "经济法基础", "s6", "c6");
		// The list must be mutable, because choosing an exam adds its id to it.
		ExamBackend.follows.put("u1", new java.util.concurrent.CopyOnWriteArrayList<String>(Arrays.asList("6")));
		PageExtra.setUid("u1");
	}

	private static MyExamActivity start() throws Exception {
		MyExamActivity activity = Robolectric.buildActivity(MyExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyExamActivity.class).putExtra("EXTRA_FLAG", "每日一练")).setup().get();
		// The activity is returned only once the list shows both centres.
		Wait.until(() -> list(activity) != null && list(activity).getCount() == 2);
		return activity;
	}

	/**
	 * Returns null until the fragment's view exists.
	 */
	private static ListView list(MyExamActivity activity) {
		// the support library wraps the fragment's list in a frame
		return activity.examList.getView() == null ? null
				: (ListView) ((android.view.ViewGroup) activity.examList.getView()).getChildAt(0);
	}

	@Test
	public void theExamsChosenAreSavedAndReadBack() throws Exception {
		MyExamActivity activity = start();
		assertEquals("选择您关注的考试", activity.getTitle().toString());
		// Row 0 is centre 5, which is not followed, and row 1 is centre 6, which is followed.
		assertFalse(list(activity).isItemChecked(0));
		assertTrue(list(activity).isItemChecked(1));

		// unchanged, back only closes
		activity.leftButton().performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// No change notification was sent.
		assertTrue(shadowOf(activity.getContentResolver()).getNotifiedUris().isEmpty());

		MyExamActivity choose = start();
		// Clicking row 0 makes u1 follow centre 5 on the backend.
		list(choose).performItemClick(null, 0, 0);
		Wait.until(() -> ExamBackend.follows.get("u1").contains("5"));
		choose.leftButton().performClick();
		// After a change, back notifies updateUri and opens DayTestMain.
		assertEquals(MyExamActivity.updateUri, shadowOf(choose.getContentResolver()).getNotifiedUris().get(0).uri);
		assertEquals(DayTestMain.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

		// A new screen reads both follows back from the backend.
		MyExamActivity again = start();
		assertTrue(list(again).isItemChecked(0));
		assertTrue(list(again).isItemChecked(1));
	}
}
