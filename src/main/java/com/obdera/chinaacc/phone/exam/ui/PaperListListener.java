/*
 * Handles pull-to-refresh on the paper list by asking the controller to fetch the current centre's
 * papers again. Loading more does nothing.
 */
package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.frame.widget.XListView;

/** Pulling the paper list fetches the centre's papers again. */
public class PaperListListener implements XListView.IXListViewListener {

	private final PaperController controller;

	public PaperListListener(PaperController controller) {
		this.controller = controller;
	}

	@Override
	public void onRefresh() {
		controller.fetchPaper(controller.center.getCenterId());
	}

	@Override
	public void onLoadMore() {
	}
}
