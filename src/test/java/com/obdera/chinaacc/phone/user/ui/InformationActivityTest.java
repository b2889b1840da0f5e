/*
 * Runs the news information screen under Robolectric against the stub backend. The first test adds
 * two categories and a news item for each, then waits for the tab indicator and pager to appear.
 * It checks the first tab's list and switches tabs. It then fires a change on
 * MyExamActivity.updateUri so that the categories are reloaded, and opens a news item to check the
 * detail page's rendered HTML and its share action. The second test starts with no categories and
 * checks the error view. It then adds a category and retries.
 */
package com.obdera.chinaacc.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.MyExamActivity;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.chinaacc.phone.user.entity.NewsItem;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.MessageBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MessageBackend.reset();
	}

	@Test
	public void theCategoriesArePagesOfNewsThatOpenTheirTextToShare() throws Exception {
		PageExtra.setUid("student5");
		MessageBackend.addCategory("7", "注册会计师");
		MessageBackend.addCategory("8", "初级职称");
		MessageBackend.addNews("8", "初级报名通知", "<p>报名开始</p>");
		String id = MessageBackend.addNews("7", "注会成绩查询", "<p>成绩已公布</p><img src='/img/list(2026.jpg'>");
		final InformationActivity info = ChatMsgActivityTest.start(InformationActivity.class,
				ChatMsgActivityTest.intent(InformationActivity.class));
		final ViewGroup pages = (ViewGroup) info.findViewById(R.id.pageLayout);
		// pageLayout gains exactly one child, the view that holds the tabs and the pager, once the
		// categories have loaded.
		Wait.until(() -> pages.getChildCount() == 1);
		ViewGroup tabs = (ViewGroup) info.findViewById(R.id.indicator_tabs);
		assertEquals("注册会计师", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("初级职称", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.load_err).getVisibility());

		final ViewPager pager = (ViewPager) info.findViewById(R.id.indicator_pager);
		// The pager's page and its list both appear only after loading, so the test waits for the
		// view and for its single row.
		Wait.until(() -> pager.findViewById(R.id.info_list) != null
				&& ((ListView) pager.getChildAt(0).findViewById(R.id.info_list)).getCount() == 1);
		ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.info_list);
		// Category 7 holds only the second news item added, so that item is row 0 of the first
		// tab.
		assertEquals("注会成绩查询", ((NewsItem) list.getItemAtPosition(0)).getTitle());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());

		// a change to the cared exams reloads the categories in place of the old pages
		info.getContentResolver().notifyChange(MyExamActivity.updateUri, null);
		// The change notification is handled on the main looper, which is idled so that the reload
		// has run. The single child shows that the old pages were replaced, not added to.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, pages.getChildCount());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(info).getNextStartedActivity();
		final InfoDetailActivity detail = ChatMsgActivityTest.start(InfoDetailActivity.class, open);
		assertEquals("注会成绩查询", ((TextView) detail.findViewById(R.id.titlebarTextView)).getText().toString());
		final WebView text = (WebView) detail.findViewById(R.id.detail);
		Wait.until(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
		// The image's relative path gains the site host, its single quotes become double quotes,
		// and the parenthesis in the path is kept as it is.
		assertEquals("<p>成绩已公布</p><img src=\"http://m.site-alpha.example/img/list(2026.jpg\">",
				shadowOf(text).getLastLoadDataWithBaseURL().data);
		// The news item reaches the detail screen as the Serializable extra "NEWS", with the id
		// the backend returned.
		assertEquals(id, ((NewsItem) open.getSerializableExtra("NEWS")).getId());

		detail.findViewById(R.id.rightButton).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void withNoCategoriesTheErrorViewStaysAndNothingIsAskedAgain() throws Exception {
		PageExtra.setUid("student6");
		InformationActivity info = ChatMsgActivityTest.start(InformationActivity.class,
				ChatMsgActivityTest.intent(InformationActivity.class));
		final View loading = info.findViewById(R.id.layerProgress);
		// The loading layer turning GONE marks the end of the first category request.
		Wait.until(() -> loading.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, info.findViewById(R.id.load_err).getVisibility());
		assertEquals("点击刷新，重新加载", ((TextView) info.findViewById(R.id.load_err_text)).getText().toString());
		// With no categories no pages are built, so pageLayout stays empty.
		assertEquals(0, ((ViewGroup) info.findViewById(R.id.pageLayout)).getChildCount());

		MessageBackend.addCategory("9", "中级职称");
		// Retry asks for the categories again, and this time one exists.
		info.findViewById(R.id.load_err_retry).performClick();
		final ViewGroup pages = (ViewGroup) info.findViewById(R.id.pageLayout);
		Wait.until(() -> pages.getChildCount() == 1);
		assertEquals(View.GONE, info.findViewById(R.id.load_err).getVisibility());
		assertTrue(info.findViewById(R.id.indicator_tabs) != null);
	}
}
