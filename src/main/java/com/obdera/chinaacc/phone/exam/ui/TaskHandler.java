/*
 * Runs on the main looper once SubmitPaperThread finishes. It gathers the answered question ids
 * and the exam's state into an intent, opens the answer card showing the score, sets RESULT_OK,
 * then closes the exam.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * The paper has been handed in (what 2, from SubmitPaperThread): its card opens with the score
 * (cmd 1, finished) and the exam closes.
 */
public class TaskHandler extends Handler {

	private final ExamActivity activity;

	public TaskHandler(ExamActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only message 2 (handed in) is acted on.
		if (msg.what != 2) {
			return;
		}
		// Choice-answer ids come first, then short-answer ids. The card counts this list's size as
		// the number done.
		ArrayList<String> done = new ArrayList<String>(activity.optionAnswers.keySet());
		done.addAll(activity.shortAnswers.keySet());
		Intent intent = new Intent(activity, QuestionListActivity.class);
		intent.putExtra("paper", activity.paper);
		intent.putExtra("center", activity.center);
		intent.putExtra("paperViewId", activity.paper.getPaperViewId());
		intent.putExtra("paperId", activity.paper.getPaperId());
		intent.putExtra("paperScoreID", activity.paperScoreId);
		intent.putExtra("paperName", activity.paper.getPaperName());
		intent.putStringArrayListExtra("questionIds", activity.questionIds);
		intent.putStringArrayListExtra("doneQuestionIds", done);
		intent.putExtra("optionSelectAnswerMap", activity.optionAnswers);
		intent.putExtra("shortAnswerMap", activity.shortAnswers);
		intent.putExtra("useTime", activity.useTime);
		// cmd 1 with isFinished true makes QuestionData show the score, and a tap on a cell opens
		// the paper to view it.
		intent.putExtra("cmd", 1);
		intent.putExtra("isFinished", true);
		activity.startActivity(intent);
		// Set before finish so the paper list's onActivityResult refreshes the row it opened.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
