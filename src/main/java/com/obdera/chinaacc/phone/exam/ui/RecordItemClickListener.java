/*
 * Opens the tapped record's paper in view mode (cmd 1). The item is taken from the list's adapter
 * at the clicked position, so every item must be an ExamPaper.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

/** A record opens its paper to look at (cmd 1). */
public class RecordItemClickListener implements AdapterView.OnItemClickListener {

	private final RecordPaperActivity activity;

	public RecordItemClickListener(RecordPaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.startExam(1, (ExamPaper) parent.getAdapter().getItem(position));
	}
}
