package com.obdera.chinaacc.phone.exam.ui;

import com.obdera.frame.task.TaskCallback;
import com.obdera.frame.widget.ToastUtil;

/** The papers' answer: stored and shown by the task's message; here the refresh ends. */
public class PaperCallback implements TaskCallback<Void> {

	private final PaperController controller;

	public PaperCallback(PaperController controller) {
		this.controller = controller;
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskSuccess(Void result) {
		controller.paperListView.stopRefresh();
	}

	@Override
	public void onTaskError(String msg) {
		controller.paperListView.stopRefresh();
		controller.activity.hideLoading();
		ToastUtil.show(controller.activity, "试卷加载失败");
	}
}
