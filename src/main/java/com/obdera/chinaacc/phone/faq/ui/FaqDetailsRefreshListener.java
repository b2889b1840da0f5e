package com.obdera.chinaacc.phone.faq.ui;

import com.obdera.chinaacc.phone.faq.view.commonusePull.PullToRefreshLayout;

/** A pull down asks for the first page again; a pull up asks for the next page. */
class FaqDetailsRefreshListener implements PullToRefreshLayout.OnRefreshListener {

	private final FaqDetailsActivity activity;

	FaqDetailsRefreshListener(FaqDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshLayout layout) {
		activity.refreshing = true;
		activity.forceRefresh = true;
		activity.pageIndex = 0;
		activity.requestPage();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout layout) {
		activity.loadingMore = true;
		activity.pageIndex++;
		activity.requestPage();
	}
}
