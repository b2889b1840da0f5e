/*
 * Receives the question list's scroll events and ignores both kinds; the activity passed in is not
 * kept.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import android.widget.AbsListView;

/** The question list's scrolling: nothing follows it. */
class ScrollListener implements AbsListView.OnScrollListener {

	ScrollListener(DayTestInfo activity) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
