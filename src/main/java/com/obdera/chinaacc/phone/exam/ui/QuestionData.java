package com.obdera.chinaacc.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;

import java.util.ArrayList;

/**
 * The answer card: a cell per question, the done ones marked. Doing a paper (cmd 0, 2) a cell
 * returns to its question; a handed-in paper (cmd 1) shows its score, and a cell opens the paper to
 * look at.
 */
public class QuestionData {

	private final QuestionListActivity activity;
	private final int mode;
	private final int paperId;

	public QuestionData(final QuestionListActivity activity, final int mode, int paperId, String paperViewId,
			final ArrayList<String> questionIds) {
		this.activity = activity;
		this.mode = mode;
		this.paperId = paperId;
		final Intent intent = activity.getIntent();
		ArrayList<String> extra = intent.getStringArrayListExtra("doneQuestionIds");
		final ArrayList<String> done = extra == null ? new ArrayList<String>() : extra;
		final ArrayList<String> ids = questionIds == null ? new ArrayList<String>() : questionIds;
		// the card is built once the screen has its views (it is made before them)
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				show(intent, ids, done);
			}
		});
	}

	private void show(final Intent intent, final ArrayList<String> ids, final ArrayList<String> done) {
		String summary = "共" + ids.size() + "题，已做" + done.size() + "题，用时" + intent.getIntExtra("useTime", 0) + "秒";
		if (intent.getBooleanExtra("isFinished", false)) {
			summary = "得分：" + getScore() + "\n" + summary;
		}
		((TextView) activity.findViewById(R.id.summaryTextView)).setText(summary);
		GridView grid = (GridView) activity.findViewById(R.id.questionGridView);
		grid.setAdapter(new ArrayAdapter<String>(activity, R.layout.exam_card_item, ids) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) super.getView(position, convertView, parent);
				cell.setText(String.valueOf(position + 1));
				cell.setSelected(done.contains(ids.get(position)));
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mode == 1) {
					Intent exam = new Intent(activity, ExamActivity.class);
					exam.putExtra("center", intent.getSerializableExtra("center"));
					exam.putExtra("paper", intent.getSerializableExtra("paper"));
					exam.putExtra("cmd", 1);
					activity.startActivity(exam);
				} else {
					activity.setResult(Activity.RESULT_OK, new Intent().putExtra("questionId", ids.get(position)));
					activity.finish();
				}
			}
		});
		activity.hideLoading();
	}

	/** The paper's last handed-in score (0 before any). */
	public float getScore() {
		return Math.max(0, PaperDao.getRecordScore(PageExtra.getUid(), paperId));
	}
}
