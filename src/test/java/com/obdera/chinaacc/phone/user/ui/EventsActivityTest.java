/*
 * Runs the events list screen under Robolectric against the stub backend. The names helper reads
 * the event-name text of each data row by asking the adapter for a freshly built row view. The
 * first test checks several things in turn: two events are listed, a refresh picks up a third, and
 * opening one reports the open to the server. It then checks that the detail screen loads the
 * event's URL and offers a share chooser. The second test shows the retry view while the server is
 * down, then the empty-list note once it is back.
 */
package com.obdera.chinaacc.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.frame.widget.XListView;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.MessageBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MessageBackend.reset();
		PageExtra.setUid("student4");
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		// Header and footer rows of the list are skipped so that only event rows are read. getView
		// with a null convertView builds a new row on each call.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.append(((TextView) row.findViewById(R.id.event_name)).getText()).append(';');
		}
		return names.toString();
	}

	@Test
	public void theEventsAreListedRefreshedAndOpened() throws Exception {
		MessageBackend.addEvent("注会备考讲座", "2026-12-20");
		String url = MessageBackend.addEvent("初级会计直播", "2026-12-24");
		EventsActivity events = ChatMsgActivityTest.start(EventsActivity.class, ChatMsgActivityTest.intent(EventsActivity.class));
		final XListView list = (XListView) events.findViewById(R.id.lv);
		// The event added second has the later date and is listed first.
		Wait.until(() -> names(list).equals("初级会计直播;注会备考讲座;"));
		assertEquals(View.GONE, events.findViewById(R.id.layerProgress).getVisibility());
		assertEquals("热门活动", ((TextView) events.findViewById(R.id.bar_title)).getText().toString());

		MessageBackend.addEvent("税法答疑", "2026-12-28");
		// startRefresh triggers a reload from the server, which now has three events.
		list.startRefresh();
		Wait.until(() -> names(list).equals("税法答疑;初级会计直播;注会备考讲座;"));

		// Position 2 counts the list's one header row, so it is the second event, the one whose
		// URL was kept.
		shadowOf(list).performItemClick(2);
		Intent open = shadowOf(events).getNextStartedActivity();
		assertEquals(url, open.getStringExtra("activityUrl"));
		// The open is sent to the server asynchronously as a pair of user id and event URL.
		Wait.until(() -> MessageBackend.eventOpens.size() == 1);
		assertEquals(url, MessageBackend.eventOpens.get(0)[1]);
		assertEquals("student4", MessageBackend.eventOpens.get(0)[0]);

		EventDetailActivity detail = ChatMsgActivityTest.start(EventDetailActivity.class, open);
		assertEquals("初级会计直播", ((TextView) detail.findViewById(R.id.web_bar_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.base_web_wenView)).getLastLoadedUrl());
		// The right-hand bar button shares the event through a chooser intent.
		detail.findViewById(R.id.web_bar_right).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void aDownServerShowsTheRetryAndAnEmptyListItsNote() throws Exception {
		MessageBackend.down = true;
		EventsActivity events = ChatMsgActivityTest.start(EventsActivity.class, ChatMsgActivityTest.intent(EventsActivity.class));
		final View err = events.findViewById(R.id.load_err);
		Wait.until(() -> err.getVisibility() == View.VISIBLE);
		assertEquals("点击刷新，重新加载", ((TextView) events.findViewById(R.id.load_err_text)).getText().toString());
		// While the error view shows, the event list itself is hidden.
		assertEquals(View.GONE, events.findViewById(R.id.lv).getVisibility());

		MessageBackend.down = false;
		events.findViewById(R.id.load_err_retry).performClick();
		// Retry hides the error view at once, before the reload has answered.
		assertEquals(View.GONE, err.getVisibility());
		Wait.until(() -> err.getVisibility() == View.VISIBLE);
		// With the server up but no events, the same error view returns with a different note and
		// without its retry button.
		assertEquals("请耐心等待，精彩活动即将揭晓哦。", ((TextView) events.findViewById(R.id.load_err_text)).getText().toString());
		assertEquals(View.GONE, events.findViewById(R.id.load_err_retry).getVisibility());
	}
}
