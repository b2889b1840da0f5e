/*
 * Runs the chat history screen under Robolectric against a local stub backend. Before each test,
 * setUp starts the stub server, clears its messages and sets the user id. The pull helper imitates
 * a finger dragging the list down from its top. The test checks several things in turn: the first
 * page shows the newest messages, a pull loads the older ones, a restarted screen with the server
 * down still shows the page kept on the device and toasts a failure for the next, the next pull
 * retries that page, and destroying the screen leaves requests tagged for the chat screen running.
 */
package com.obdera.chinaacc.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.MessageBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgHistoryActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MessageBackend.reset();
		PageExtra.setUid("student3");
	}

	/** A finger scrolling the list to its top and pulling it down. */
	private static void pull(ListView list) {
		// Fifty scrolls of -100 pixels move the list up by as much as 5000 pixels, so the drag
		// that follows starts with the list at its first row.
		for (int i = 0; i < 50; i++) {
			list.scrollListBy(-100);
		}
		// All three events share downTime 0 and take the finger from y=10 through 80 to 150, a
		// downward drag of 140 pixels at the list's top.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 80, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 150, 0));
	}

	@Test
	public void olderPagesComeFromTheDeviceOrTheServer() throws Exception {
		// Twenty messages from the same student, numbered 1 to 20, so that more than one page
		// exists.
		for (int i = 1; i <= 20; i++) {
			MessageBackend.leave("student3", "问题" + i);
		}
		ChatMsgHistoryActivity history = ChatMsgActivityTest.start(ChatMsgHistoryActivity.class,
				ChatMsgActivityTest.intent(ChatMsgHistoryActivity.class));
		final ListView list = history.listView.getListView();
		Wait.until(() -> list.getAdapter() != null);
		String rows = ChatMsgActivityTest.rows(list);
		// The first page holds messages 6 to 20, 15 rows. The newest row still shows the
		// waiting-for-teacher note.
		assertTrue(rows, rows.startsWith("问题6/") && rows.endsWith("问题20/等待老师回复…;"));

		pull(list);
		Wait.until(() -> ChatMsgActivityTest.rows(list).startsWith("问题1/"));
		// The adapter counts one row that is not a message, hence the minus one: 21 rows for 20
		// messages.
		assertEquals(20, list.getAdapter().getCount() - 1);

		// the server is down: the newest page the device keeps whole still shows; the next one fails
		MessageBackend.down = true;
		// Built by hand rather than through ChatMsgActivityTest.start so that the controller is
		// kept and can later drive pause, stop and destroy.
		ActivityController<ChatMsgHistoryActivity> controller = Robolectric.buildActivity(ChatMsgHistoryActivity.class,
				ChatMsgActivityTest.intent(ChatMsgHistoryActivity.class)).setup();
		ChatMsgHistoryActivity offline = controller.get();
		final ListView kept = offline.listView.getListView();
		Wait.until(() -> kept.getAdapter() != null);
		assertTrue(ChatMsgActivityTest.rows(kept).startsWith("问题6/"));
		pull(kept);
		Wait.until(() -> "消息加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed pull only the 15 kept rows remain, that is 16 in the adapter.
		assertEquals(15, kept.getAdapter().getCount() - 1);
		// the page that failed is asked again by the next pull
		MessageBackend.down = false;
		pull(kept);
		Wait.until(() -> ChatMsgActivityTest.rows(kept).startsWith("问题1/"));

		// closing the history leaves the chat screen's requests alone
		StringRequest chatRequest = new StringRequest(BackendServer.BASE + "/user/chat/unread?uid=student3", r -> { }, e -> { });
		// The request is queued under ChatMsgActivity's tag. Destroying the history screen must
		// not cancel it.
		BaseApplication.getInstance().addToRequestQueue(chatRequest, ChatMsgActivity.TAG);
		controller.pause().stop().destroy();
		assertFalse(chatRequest.isCanceled());
	}
}
