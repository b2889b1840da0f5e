/*
 * Saves every question in a paper's answer into the exam database, keyed by question id and by the
 * paper's view id. The constructor reads that view id once from the activity's current paper, so
 * later storing uses no activity state.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.ui.ExamActivity;
import com.obdera.chinaacc.phone.exam.ui.PaperQuestionsCallback;

/** Fetches all questions of the exam's paper and stores them, in order, under its view id. */
public class PaperQuestionsRequest extends ExamRequest {

	private final String paperViewId;

	public PaperQuestionsRequest(Handler handler, ExamActivity activity, String url, PaperQuestionsCallback callback) {
		super(url, callback);
		paperViewId = activity.paper.getPaperViewId();
	}

	@Override
	void store(JsonObject answer) {
		for (JsonElement question : answer.getAsJsonArray("questions")) {
			// Each element is stored as its whole JSON text. Its "questionId" field must be
			// present, or reading it throws.
			ExamDbService.saveQuestion(question.getAsJsonObject().get("questionId").getAsString(), paperViewId,
					question.toString());
		}
	}
}
