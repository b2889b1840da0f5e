package com.obdera.chinaacc.phone.faq.ui;

import android.os.Handler;
import android.os.Message;

/** The end of a page request: show what was fetched and close the loading state (obj "1": failed). */
class FaqDetailsHandler extends Handler {

	private final FaqDetailsActivity activity;

	FaqDetailsHandler(FaqDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.loadQuestions();
		activity.finishLoading((String) msg.obj);
	}
}
