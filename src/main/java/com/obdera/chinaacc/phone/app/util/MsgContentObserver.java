package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.obdera.frame.jpush.core.PushHistoryManager;
import com.obdera.frame.jpush.model.PushMessage;

/**
 * Watches the push history and sends the number of unread messages (arg1 of message 1) to the
 * handler on each change and on load.
 */
public class MsgContentObserver extends ContentObserver {

	private final Context context;
	private final Handler handler;

	public MsgContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		load(context, handler);
	}

	public void load(Context context, Handler handler) {
		int unread = 0;
		for (PushMessage message : PushHistoryManager.getMessages(context)) {
			if (!message.isRead()) {
				unread++;
			}
		}
		handler.obtainMessage(1, unread, 0).sendToTarget();
	}
}
