package com.obdera.chinaacc.phone.user.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdera.frame.widget.XListView;

/**
 * The chat's message list: pulling down at the top asks for older messages.
 */
public class ChatListView extends XListView {

	/** Told when the user starts scrolling the messages. */
	public interface ChatListScrollListener {
		void onScrollStart();
	}

	/** Told when the user pulls for more messages; code is the one given with the listener. */
	public interface ChatListRefreshListener {
		void onRefresh(int code);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(false);
	}
}
