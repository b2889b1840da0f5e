package com.obdera.chinaacc.phone.user.ui;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;

/**
 * No answer: the progress stops and the user is told.
 */
class HistoryDeviceErrorListener implements Response.ErrorListener {

	private final HistotyDeviceActivity activity;

	HistoryDeviceErrorListener(HistotyDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.progressBar.setVisibility(View.GONE);
		ToastUtil.show(activity, "网络不给力哦...");
	}
}
