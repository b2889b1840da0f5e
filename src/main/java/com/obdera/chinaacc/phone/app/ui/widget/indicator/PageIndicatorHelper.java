package com.obdera.chinaacc.phone.app.ui.widget.indicator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.course.db.CourseDb;

/**
 * The bar under a bought course's title: the subject and its next-begin time, and a small progress
 * bar while a tab loads.
 */
public class PageIndicatorHelper {

	private final LinearLayout view;
	private final TextView subjectText;
	private final TextView timeText;
	private final ProgressBar progress;

	public PageIndicatorHelper(Context context) {
		view = new LinearLayout(context);
		subjectText = new TextView(context);
		timeText = new TextView(context);
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		view.addView(subjectText);
		view.addView(timeText);
		view.addView(progress);
		refresh(context);
	}

	public View getView() {
		return view;
	}

	/** Shows the current subject and its next-begin time as the store has them. */
	public void refresh(Context context) {
		subjectText.setText(PageExtra.getSubjectName());
		String time = CourseDb.getNextBeginTime(PageExtra.getSubjectId());
		timeText.setText(time == null ? "" : "  下次开课：" + time);
	}

	public void setLoading(boolean loading) {
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
