/*
 * Parses the study-report JSON with Gson, then hands the chapter rows to the activity's adapter
 * and the total score to its header. The refresh spinner is stopped first.
 */
package com.obdera.chinaacc.phone.report.zygj;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.obdera.acc.classroom.sdk.gson.GsonZYGJInfo;
import com.obdera.frame.widget.ToastUtil;

/**
 * The report's answer: the chapters go into the list, the total score into the header.
 */
public class ReportResponseListener implements Response.Listener<String> {

	private final ZYGJReportActivity activity;

	public ReportResponseListener(ZYGJReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.refreshLayout.setRefreshing(false);
		try {
			GsonZYGJInfo info = new Gson().fromJson(response, GsonZYGJInfo.class);
			activity.adapter.setItems(info.to());
			activity.headerView.setScore(info.assessmentTotalScore);
		} catch (RuntimeException e) {
			ToastUtil.show(activity, "学习报告加载失败");
		}
	}
}
