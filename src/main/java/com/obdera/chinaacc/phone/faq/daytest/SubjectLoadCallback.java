package com.obdera.chinaacc.phone.faq.daytest;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.service.AccountService;
import com.obdera.chinaacc.phone.app.util.PublicObjectLoader;

/** The user's subjects were fetched: the cards are built; none or a failure shows the error. */
class SubjectLoadCallback implements PublicObjectLoader.LoadCallback {

	private final DayTestMain activity;

	SubjectLoadCallback(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded() {
		activity.hideLoading();
		if (!AccountService.getSubjects(PageExtra.getUid()).isEmpty()) {
			activity.loadCards();
		}
		activity.showCard(activity.selectedPosition);
	}

	@Override
	public void onFailed() {
		activity.hideLoading();
		activity.showCard(activity.selectedPosition);
		activity.showLoadError();
	}
}
