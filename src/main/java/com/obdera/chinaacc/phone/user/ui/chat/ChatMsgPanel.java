/*
 * Lays out the chat screen as a message list above an input row, and passes listeners, refresh
 * control and the adapter through to the list. Taps on the send button, the panel and the screen's
 * retry view all go to one click listener. Pull refresh reports the code given when the listener
 * was set. The input row can be removed for history. The text typed is read trimmed and cleared
 * through this panel.
 */
package com.obdera.chinaacc.phone.user.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.user.adapter.ChatMsgAdapter;
import com.obdera.chinaacc.phone.user.view.ChatListView;
import com.obdera.frame.widget.XListView;

/**
 * The chat's content: the message list over an input row. In history mode the input row is hidden.
 */
public class ChatMsgPanel extends LinearLayout {

	private final ChatListView listView;
	private final View inputBar;
	private final EditText input;
	private final View sendButton;

	public ChatMsgPanel(Context context) {
		super(context);
		// Orientation is set before the layout is inflated into this panel, so the list and the
		// input row stack vertically.
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.chat_msg_panel, this);
		listView = (ChatListView) findViewById(R.id.chat_list);
		inputBar = findViewById(R.id.chat_input_bar);
		input = (EditText) findViewById(R.id.chat_input);
		sendButton = findViewById(R.id.chat_send);
	}

	/** Taps on the send button and on the screen's error view (over the list) go to the listener. */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// The same listener is also set on the panel itself. The next line casts the context, so
		// the panel must be created by a BaseUIActivity.
		sendButton.setOnClickListener(listener);
		((BaseUIActivity) getContext()).setOnRetryClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(final ChatListView.ChatListScrollListener listener) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll is reported. Flings, idle states and onScroll below
				// are ignored.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					listener.onScrollStart();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Code is passed back unchanged on each pull, so one listener can tell apart the lists or
	 * modes it serves.
	 */
	public void setRefreshListener(final ChatListView.ChatListRefreshListener listener, final int code) {
		// Pull-down refresh is turned on here. Load-more stays unused: its callback below does
		// nothing.
		listView.setPullRefreshEnable(true);
		listView.setListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(code);
			}

			@Override
			public void onLoadMore() {
			}
		}, new String[] { "chat" });
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}

	public void setAdapter(ChatMsgAdapter adapter) {
		listView.setAdapter(adapter);
		// Selects the last row so the newest message is in view as soon as the adapter is set.
		listView.setSelection(listView.getCount() - 1);
	}

	public void initHistoryMode() {
		// GONE rather than INVISIBLE, so the row takes no space and the list fills the panel.
		inputBar.setVisibility(View.GONE);
	}

	public ChatListView getListView() {
		return listView;
	}

	/** The text typed, trimmed. */
	public String getInputText() {
		// Input of only spaces comes back as an empty string, which callers can treat as nothing
		// typed.
		return input.getText().toString().trim();
	}

	public void clearInput() {
		input.setText("");
	}
}
