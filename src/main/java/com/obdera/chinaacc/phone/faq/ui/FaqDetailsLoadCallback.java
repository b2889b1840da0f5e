package com.obdera.chinaacc.phone.faq.ui;

import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;

import java.util.List;

/** Shows the thread's questions once the requester has put them into the list. */
class FaqDetailsLoadCallback implements ResultCallback<List<Question>> {

	private final FaqDetailsActivity activity;

	FaqDetailsLoadCallback(FaqDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(List<Question> result) {
		activity.showQuestions(result);
	}
}
