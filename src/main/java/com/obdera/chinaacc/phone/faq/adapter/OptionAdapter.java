/*
 * Lists the options of one question as text rows, each "value. content", such as "B. text" for
 * value B. The chosen mark is read from each option's status on every bind, so after a status
 * changes the list must be redrawn with notifyDataSetChanged to show it.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.exam.entity.QuestionOption;

import java.util.List;

/** The options of a question, "A. text" each; a chosen one (status 3) is marked. */
public class OptionAdapter extends BaseAdapter {

	private final List<QuestionOption> options;
	private final Context context;

	public OptionAdapter(List<QuestionOption> options, Context context, ExamQuestion question) {
		this.options = options;
		this.context = context;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since the view is cast directly.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.daytest_option_item, parent, false));
		QuestionOption option = options.get(position);
		view.setText(option.getValue() + ". " + option.getContent());
		// Selected is set to false as well as true, so a recycled row drops a mark left by another
		// option.
		view.setSelected(option.getStatus() == 3);
		return view;
	}
}
