/*
 * On a failed study-report request, stops the activity's pull-to-refresh spinner and shows a
 * toast. It reads the activity's refreshLayout field directly, so that field must be set before
 * the request is sent.
 */
package com.obdera.chinaacc.phone.report.zygj;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;

/** The report request failed: stop the refresh and say so. */
public class ReportErrorListener implements Response.ErrorListener {

	private final ZYGJReportActivity activity;

	public ReportErrorListener(ZYGJReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.refreshLayout.setRefreshing(false);
		ToastUtil.show(activity, "学习报告加载失败");
	}
}
