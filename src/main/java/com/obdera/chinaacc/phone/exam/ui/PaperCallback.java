package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.chinaacc.phone.exam.task.TaskCallback;
import com.obdera.frame.widget.ToastUtil;

/** The papers' answer: stored and shown by the task's message; here the refresh ends. */
public class PaperCallback implements TaskCallback {

	private final PaperController controller;

	public PaperCallback(PaperController controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess() {
		controller.paperListView.stopRefresh();
	}

	@Override
	public void onFailure() {
		controller.paperListView.stopRefresh();
		controller.activity.hideLoading();
		ToastUtil.show(controller.activity, "试卷加载失败");
	}
}
