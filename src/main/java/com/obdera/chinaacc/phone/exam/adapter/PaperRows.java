/*
 * Base list adapter for paper rows. It holds the paper list, which subclasses read directly, and
 * fills each row from the paper and its last record. Only the count line is left to the subclass,
 * through count().
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

import java.util.ArrayList;

/** Rows of papers: name, question count (and what the subclass adds), last score and its time. */
abstract class PaperRows extends BaseAdapter {

	private final Context context;
	final ArrayList<ExamPaper> papers;

	PaperRows(Context context, ArrayList<ExamPaper> papers) {
		this.context = context;
		// A null list becomes an empty one, so the adapter shows no rows instead of failing in
		// getCount.
		this.papers = papers == null ? new ArrayList<ExamPaper>() : papers;
	}

	/** The count line of a row. */
	abstract String count(ExamPaper paper);

	@Override
	public int getCount() {
		return papers.size();
	}

	@Override
	public Object getItem(int position) {
		return papers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are paper ids, not positions.
		return papers.get(position).getPaperId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every text is set again below, so no row keeps a previous
		// paper's values.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.exam_paper_item, null);
		ExamPaper paper = papers.get(position);
		((TextView) view.findViewById(R.id.paperNameTextView)).setText(paper.getPaperName());
		((TextView) view.findViewById(R.id.paperCountTextView)).setText(count(paper));
		((TextView) view.findViewById(R.id.paperRecordTextView)).setText(paper.getRecordScore() < 0 ? "还没有做题记录"
				: String.format("上次得分 %.1f（%s）", paper.getRecordScore(), paper.getRecordTime()));
		return view;
	}
}
