/*
 * Shows the user's question threads, reusing the draft row layout with its check box hidden. The
 * draft title, content and time fields carry a thread's title, answer status and creation time.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.bean.Topic;

import java.util.List;

/** The question threads: title, time and how many answers each has. */
public class TopicAdapter extends BaseAdapter {

	private final Context context;
	private final List<Topic> topics;

	public TopicAdapter(Context context, List<Topic> topics) {
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.faq_draft_item, parent, false);
		// A thread with zero answers reads as waiting; one with, say, 3 answers reads "已回答 3 条".
		Topic topic = topics.get(position);
		// Hidden on every bind because the layout is shared with the drafts list, where the box
		// may show.
		view.findViewById(R.id.faq_draft_check).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.faq_draft_title)).setText(topic.getTitle());
		((TextView) view.findViewById(R.id.faq_draft_content)).setText(topic.getAnswerCount() > 0
				? "已回答 " + topic.getAnswerCount() + " 条" : "等待老师回答");
		((TextView) view.findViewById(R.id.faq_draft_time)).setText(topic.getCreateTime());
		return view;
	}
}
