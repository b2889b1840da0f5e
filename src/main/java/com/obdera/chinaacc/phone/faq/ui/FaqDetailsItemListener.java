/*
 * Routes photo taps from QuestionAdapter on the details screen to the full-screen picture viewer.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;

import com.obdera.chinaacc.phone.faq.adapter.QuestionAdapter;
import com.obdera.chinaacc.phone.faq.bean.Question;

/** A tapped question photo opens full screen. */
class FaqDetailsItemListener implements QuestionAdapter.Listener {

	private final FaqDetailsActivity activity;

	FaqDetailsItemListener(FaqDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPhotoClick(Question question) {
		activity.startActivity(new Intent(activity, TouchActivity.class).putExtra("image", question.getPhotoUrl()));
	}
}
