package com.obdera.chinaacc.phone.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.user.entity.ChatMessage;

import java.util.List;

/**
 * The messages with the teacher: the time, the user's message and the teacher's answer (or a note
 * that it is still awaited). Texts are at most `width` pixels wide when a width is given.
 */
public class ChatMsgAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatMessage> messages;
	private final int width;

	public ChatMsgAdapter(Context context, List<ChatMessage> messages, String otherUserImage, int width) {
		this.context = context;
		this.messages = messages;
		this.width = width;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.chat_msg_item, parent, false);
		ChatMessage message = messages.get(position);
		((TextView) view.findViewById(R.id.chat_time)).setText(message.getTime());
		TextView question = (TextView) view.findViewById(R.id.chat_question);
		TextView answer = (TextView) view.findViewById(R.id.chat_answer);
		question.setText(message.getContent());
		if (message.getAnswer() == null || message.getAnswer().length() == 0) {
			answer.setText(R.string.chat_wait_answer);
		} else {
			answer.setText(message.getAnswer());
		}
		if (width > 0) {
			question.setMaxWidth(width);
			answer.setMaxWidth(width);
		}
		return view;
	}
}
