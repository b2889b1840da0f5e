/*
 * Lists the stored push messages, one row each with the title on one line and the content on the
 * next, and shows an empty-state view when there are none. Reading and marking go through
 * PushHistoryManager: the list is read before markAllRead runs. RESULT_OK is set already in
 * onCreate, so it is the result whenever the screen finishes.
 */
package com.obdera.chinaacc.phone.jpush;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.jpush.core.PushHistoryManager;
import com.obdera.frame.jpush.model.PushMessage;

import java.util.List;

/**
 * "我的消息": the received push messages; opening it marks them read and it answers RESULT_OK, so
 * the personal page hides its red point.
 */
public class MsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_layout);
		((TextView) findViewById(R.id.titlebarTextView)).setText(R.string.msg_title);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<PushMessage> messages = PushHistoryManager.getMessages(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (PushMessage message : messages) {
			adapter.add(message.getTitle() + "\n" + message.getContent());
		}
		((ListView) findViewById(R.id.msg_list)).setAdapter(adapter);
		// msg_empty is visible only when the list read above has no messages.
		findViewById(R.id.msg_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		PushHistoryManager.markAllRead(this);
		setResult(RESULT_OK);
	}
}
