package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.frame.task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The paper's questions are stored: the exam takes them and starts (none: it says why and closes). */
public class PaperQuestionsCallback implements TaskCallback<Void> {

	private final ExamActivity activity;

	public PaperQuestionsCallback(ExamActivity activity) {
		this.activity = activity;
	}

	/** Gives the exam its questions, in order. */
	void take(List<ExamQuestion> questions) {
		activity.questionIds = new ArrayList<String>();
		activity.questionMap = new HashMap<String, ExamQuestion>();
		for (ExamQuestion question : questions) {
			activity.questionIds.add(question.getQuestionId());
			activity.questionMap.put(question.getQuestionId(), question);
		}
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskSuccess(Void result) {
		take(ExamDbService.getQuestions(activity.paper.getPaperViewId()));
		activity.startExam();
	}

	@Override
	public void onTaskError(String msg) {
		activity.startExam();
	}
}
