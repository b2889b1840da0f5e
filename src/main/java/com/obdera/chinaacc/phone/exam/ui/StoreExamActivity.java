/*
 * Lists questions from a local store table for the current user, each as plain text followed by
 * its right answer. The title and table name come from list(), which subclasses override. The list
 * is rebuilt on every resume.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/** The personal page's "收藏": the user's favourite questions with their answers. */
public class StoreExamActivity extends BaseActivity {

	/** The title and the store table of the questions shown. */
	String[] list() {
		// Index 0 is the title bar text, and index 1 is the table name passed to getQuestions.
		// ErrorExamActivity returns "wrong" here.
		return new String[] { "收藏的试题", "favorite" };
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_recordpaper_layout);
	}

	@Override
	protected void findViews() {
		// The data is read locally, so the loading view is hidden rather than started.
		findViewById(R.id.loading).setVisibility(View.GONE);
		((TextView) findViewById(R.id.titlebarTextView)).setText(list()[0]);
		findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
		// The activity is its own listener, and onClick finishes it.
		findViewById(R.id.leftButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResumeView() {
		// Rebuilt on each resume, so changes to the table made while away show on return.
		List<String> rows = new ArrayList<String>();
		for (ExamQuestion question : ExamDbService.getQuestions(list()[1], PageExtra.getUid())) {
			// Html.fromHtml turns the stored HTML into plain text. A null content becomes the text
			// "null" through String.valueOf.
			rows.add(Html.fromHtml(String.valueOf(question.getContent())).toString().trim() + "\n正确答案："
					+ question.getRightAnswer());
		}
		ListView listView = (ListView) findViewById(R.id.examPaperRecordListView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.exam_option_item, rows));
		// An empty table still gets an empty adapter, then the toast.
		if (rows.isEmpty()) {
			ToastUtil.show(this, "还没有试题");
		}
	}
}
