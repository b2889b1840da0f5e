/*
 * Shows the drafts and, in edit mode, a check box per row whose tick comes from a flags table
 * rather than the view, so recycled rows never carry a stale tick. setSelectedFlags swaps the
 * table and redraws the list.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.ui.DraftActivity;

import java.util.List;

/**
 * The drafts: title, text and time of each. In edit mode (flags given) each row shows a check box,
 * ticked where flags[row][0] is 1.
 */
public class DraftAdapter extends BaseAdapter {

	private final DraftActivity activity;
	private final List<Question> drafts;
	/**
	 * Null means edit mode is off; when set, row i is ticked only if flags[i][0] is 1, and rows
	 * beyond flags.length show unticked.
	 */
	private int[][] flags;

	public DraftAdapter(DraftActivity activity, List<Question> drafts, int[][] flags) {
		this.activity = activity;
		this.drafts = drafts;
		this.flags = flags;
	}

	public void setSelectedFlags(int[][] flags) {
		this.flags = flags;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return drafts.size();
	}

	@Override
	public Object getItem(int position) {
		return drafts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the draft's database id, so ids read back from the list are the ids the
		// database uses.
		return drafts.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.faq_draft_item, parent, false);
		Question draft = drafts.get(position);
		((TextView) view.findViewById(R.id.faq_draft_title)).setText(draft.getTitle());
		((TextView) view.findViewById(R.id.faq_draft_content)).setText(draft.getContent());
		((TextView) view.findViewById(R.id.faq_draft_time)).setText(draft.getCreateTime());
		CheckBox check = (CheckBox) view.findViewById(R.id.faq_draft_check);
		// Both visibility and checked state are set on every bind because a recycled row keeps
		// whatever the previous row left.
		check.setVisibility(flags == null ? View.GONE : View.VISIBLE);
		check.setChecked(flags != null && position < flags.length && flags[position][0] == 1);
		return view;
	}
}
