package com.obdera.chinaacc.phone.report.zygj;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The report request failed: stop the refresh and say so. */
public class ReportErrorListener implements Response.ErrorListener {

	private final ZYGJReportActivity activity;

	public ReportErrorListener(ZYGJReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.refreshLayout.setRefreshing(false);
		Toast.makeText(activity, "学习报告加载失败", Toast.LENGTH_SHORT).show();
	}
}
