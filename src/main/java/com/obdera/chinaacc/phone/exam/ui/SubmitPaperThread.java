package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.frame.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Hands the paper in: a choice question scores its points when the chosen options' letters are its
 * right answer (else it is kept among the user's wrong questions); a short answer scores what the
 * user gave it on its score bar. The record is stored (and synced for a logged-in buyer), then the
 * task handler shows the result.
 */
public class SubmitPaperThread extends Thread {

	private final ExamActivity activity;

	public SubmitPaperThread(ExamActivity activity) {
		this.activity = activity;
	}

	/** The letters of the chosen options in option order, e.g. "AC". */
	static String letters(ExamQuestion question, ArrayList<Integer> chosen) {
		ArrayList<Integer> sorted = new ArrayList<Integer>(chosen);
		Collections.sort(sorted);
		StringBuilder answer = new StringBuilder();
		for (int index : sorted) {
			answer.append(question.getOptions().get(index).getValue());
		}
		return answer.toString();
	}

	@Override
	public void run() {
		activity.examStarted = false;
		float total = 0;
		activity.questionResults = new ArrayList<QuestionResult>();
		for (String id : activity.questionIds) {
			ExamQuestion question = activity.questionMap.get(id);
			float score = 0;
			if (activity.optionAnswers.containsKey(id)) {
				if (letters(question, activity.optionAnswers.get(id)).equals(question.getRightAnswer())) {
					score = question.getScore();
				} else {
					ExamDbService.addWrong(id, PageExtra.getUid());
				}
			} else if (activity.shortAnswers.containsKey(id) && activity.questionScores.containsKey(id)) {
				score = activity.questionScores.get(id);
			}
			total += score;
			activity.questionResults.add(new QuestionResult(id, score > 0, score));
		}
		activity.paperScoreId = PaperDao.addRecord(PageExtra.getUid(), activity.paper.getPaperId(), activity.center.getCenterId(), total,
				activity.useTime, activity.optionAnswers.size() + activity.shortAnswers.size(),
				DateUtil.format(new Date()), false);
		if (PageExtra.isLoggedIn() && PageExtra.isBought()) {
			activity.startSyncThread();
		}
		activity.taskHandler.sendEmptyMessage(2);
	}
}
