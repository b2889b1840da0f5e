package com.obdera.chinaacc.phone.faq.ui;

import android.view.View;

/** A tap on the error view: show the loading view and ask for the page again. */
class FaqDetailsRetryListener implements View.OnClickListener {

	private final FaqDetailsActivity activity;

	FaqDetailsRetryListener(FaqDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMoreIfIdle();
		activity.requestPage();
	}
}
