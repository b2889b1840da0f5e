package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.frame.util.NetUtil;

import java.util.List;

/**
 * Takes the paper's stored (downloaded) questions; without them, doing a paper (cmd 0, and cmd 2
 * always) asks the server, and looking at one (cmd 1) has none.
 */
public class LoadQuestionsThread extends Thread {

	private final ExamActivity activity;

	public LoadQuestionsThread(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<ExamQuestion> stored = ExamDbService.getQuestions(activity.paper.getPaperViewId());
		if (activity.cmd != 2 && !stored.isEmpty()) {
			new PaperQuestionsCallback(activity).take(stored);
		} else if (activity.cmd != 1 && NetUtil.isNetworkAvailable(activity)) {
			activity.requestPaperQuestions();
			return;
		}
		activity.uiHandler.sendEmptyMessage(1);
	}
}
