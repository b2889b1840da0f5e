/*
 * Checks the message consultation screen against the stub message backend. It covers loading a
 * student's questions with their answers, refusing blank input, sending a new question shown with
 * a waiting placeholder, and opening with an unread count that shows only the newly answered
 * message and marks it read. A second test makes the backend fail, then checks that tapping the
 * error view loads again. The store is reset and the user set before each test.
 */
package com.obdera.chinaacc.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.Wait;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.MessageBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		MessageBackend.reset();
		PageExtra.setUid("student1");
	}

	static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The texts of the list's message rows: question, then answer. */
	static String rows(ListView list) {
		// Each row is built afresh through getView. Only rows that have a question view are
		// counted, each written as question/answer; in list order.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.chat_question) != null) {
				rows.append(((TextView) row.findViewById(R.id.chat_question)).getText()).append('/')
						.append(((TextView) row.findViewById(R.id.chat_answer)).getText()).append(';');
			}
		}
		return rows.toString();
	}

	@Test
	public void aSentMessageIsListedAndTheTeachersAnswerShowsWhenUnread() throws Exception {
		// Leaves a question and answers it at once, so the screen opens with one answered message.
		MessageBackend.answer(MessageBackend.leave("student1", "借方是什么？").id, "资产的增加记在借方。");
		final ChatMsgActivity chat = start(ChatMsgActivity.class, intent(ChatMsgActivity.class));
		// The screen's listView field wraps the real ListView, which this unwraps.
		final ListView list = chat.listView.getListView();
		Wait.until(() -> list.getAdapter() != null && rows(list).contains("借方是什么？/资产的增加记在借方。"));
		assertEquals("留言咨询", ((TextView) chat.findViewById(R.id.titlebarTextView)).getText().toString());

		((EditText) chat.findViewById(R.id.chat_input)).setText("  ");
		chat.findViewById(R.id.chat_send).performClick();
		// Blank input is refused with a toast, and the store still holds only the first message.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MessageBackend.messages("student1").size());

		((EditText) chat.findViewById(R.id.chat_input)).setText("折旧怎么算？");
		chat.findViewById(R.id.chat_send).performClick();
		// A sent question appears last with the waiting placeholder until a teacher answers.
		Wait.until(() -> rows(list).endsWith("折旧怎么算？/等待老师回复…;"));
		// The input is cleared after a successful send.
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
		// Index 1 is the question sent just now, after the seeded one.
		MessageBackend.Message sent = MessageBackend.messages("student1").get(1);
		assertEquals("折旧怎么算？", sent.content);

		// the teacher answers: the unread count the caller passes opens only the new answers, once
		MessageBackend.answer(sent.id, "按直线法分摊。");
		// The count extra is passed as the string "1". With it the screen shows only the one newly
		// answered message and marks it read in the backend.
		final ChatMsgActivity unread = start(ChatMsgActivity.class, intent(ChatMsgActivity.class).putExtra("count", "1"));
		final ListView unreadList = unread.listView.getListView();
		Wait.until(() -> unreadList.getAdapter() != null);
		assertEquals("折旧怎么算？/按直线法分摊。;", rows(unreadList));
		assertTrue(sent.read);

		// The title bar's right button opens the message history screen.
		unread.findViewById(R.id.rightButton).performClick();
		assertEquals(ChatMsgHistoryActivity.class.getName(),
				shadowOf(unread).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedLoadShowsTheErrorViewWhoseTapLoadsAgain() throws Exception {
		MessageBackend.leave("student1", "报名时间？");
		// While down is set, the backend fails every request, so the first load shows the error
		// view.
		MessageBackend.down = true;
		final ChatMsgActivity chat = start(ChatMsgActivity.class, intent(ChatMsgActivity.class));
		Wait.until(() -> errorView(chat).getVisibility() == View.VISIBLE);

		MessageBackend.down = false;
		// Tapping the error view after the backend recovers loads the messages again and hides the
		// error view.
		errorView(chat).performClick();
		final ListView list = chat.listView.getListView();
		Wait.until(() -> list.getAdapter() != null && rows(list).equals("报名时间？/等待老师回复…;"));
		assertEquals(View.GONE, errorView(chat).getVisibility());
	}

	/** The base screen's error view over the content. */
	static View errorView(ChatMsgActivity chat) {
		// The error view is looked up by id on the screen each time it is needed.
		return chat.findViewById(R.id.errorView);
	}
}
