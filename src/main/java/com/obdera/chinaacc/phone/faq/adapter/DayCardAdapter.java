/*
 * Fills each daily-practice card from two lists that share positions: subject names come from the
 * items given at construction, and each card's question is read live from the activity's questions
 * list at the same index. getView picks one of three state texts and wires the card to the
 * callback, which may be set after the adapter is already in use.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.faq.daytest.DayTestMain;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorItem;

import java.util.List;

/**
 * The daily-practice cards, one a subject: the subject and the state of its question of the day
 * (none, not answered, answered). A tap on a card goes to the callback.
 */
public class DayCardAdapter extends BaseAdapter {

	/** Told which card was tapped. */
	public interface Callback {
		void onCardSelected(int position);
	}

	private final DayTestMain activity;
	private final List<IndicatorItem> items;
	/**
	 * Null until setCallback is called; taps before then do nothing.
	 */
	private Callback callback;

	public DayCardAdapter(DayTestMain activity, List<IndicatorItem> items, String day) {
		this.activity = activity;
		this.items = items;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.daytest_card, parent, false);
		((TextView) view.findViewById(R.id.tv_card_subject)).setText(items.get(position).getName());
		// The questions list may be shorter than the items; the bounds check turns a missing entry
		// into the "no question" state instead of an IndexOutOfBoundsException.
		ExamQuestion question = position < activity.questions.size() ? activity.questions.get(position) : null;
		String state;
		if (question == null || question.isEmpty()) {
			state = "暂无题目";
		} else if (question.isAnswered()) {
			state = "已作答：" + question.getUserAnswer();
		} else {
			state = "未作答，点击答题";
		}
		((TextView) view.findViewById(R.id.tv_card_state)).setText(state);
		// A new listener is set on every bind because a recycled view keeps its old one, which
		// would report the position the view was first built for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCardSelected(position);
				}
			}
		});
		return view;
	}
}
