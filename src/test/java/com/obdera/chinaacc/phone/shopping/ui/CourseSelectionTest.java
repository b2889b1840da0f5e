/*
 * Checks the two picker screens that receive a major id, one listing courses and one listing
 * areas. Each test opens a screen, waits for its list fragment's adapter to be set after the stub
 * backend answers, reads the rows as strings, taps one row, and reads the chosen item from the
 * result intent the screen finishes with.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.course.entity.CourseInfo;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseSelectionTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	/**
	 * The screen takes the major id from the Major_Id extra and shows its list in the fragment at
	 * R.id.container. The helper waits for the adapter, with a limit of 10000, because the list is
	 * filled only after the backend answers.
	 */
	private static <T extends FragmentActivity> ListFragment open(Class<T> cls, int majorId) throws Exception {
		T activity = Robolectric.buildActivity(cls,
				new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("Major_Id", majorId)).setup().get();
		ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(StartApp.idleUntil(() -> list.getListAdapter() != null, 10000));
		return list;
	}

	private static List<String> rows(ListFragment list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are compared through String.valueOf, so an item's string form must be its
			// displayed name.
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	private static Intent choose(ListFragment list, int position) {
		// The click passes a null view and uses the position as the row id as well.
		list.getListView().performItemClick(null, position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(list.getActivity()).getResultCode());
		assertTrue(list.getActivity().isFinishing());
		// A choice sets RESULT_OK and finishes the screen, and the chosen item travels in the
		// result intent.
		return shadowOf(list.getActivity()).getResultIntent();
	}

	@Test
	public void theCoursesOfTheMajorAreListedAndTheChoiceGoesBack() throws Exception {
		ListFragment courses = open(ChooseSubjectAndCourseActivity.class, 2);
		assertEquals(List.of("中级会计实务"), rows(courses));
		// Major 2 has one course, whose subject id is 201.
		assertEquals("201", ((CourseInfo) choose(courses, 0).getSerializableExtra("course")).getSubjectId());
	}

	@Test
	public void theAreasOfTheMajorAreListedAndTheChoiceGoesBack() throws Exception {
		// Major 65 lists three areas in backend order, and position 1 is the second one.
		ListFragment areas = open(MajorAreaListActivity.class, 65);
		assertEquals(List.of("北京", "上海", "广东"), rows(areas));
		assertEquals("上海", ((InfoItem) choose(areas, 1).getSerializableExtra("area")).getName());
	}
}
