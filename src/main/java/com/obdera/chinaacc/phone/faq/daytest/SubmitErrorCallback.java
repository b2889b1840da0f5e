package com.obdera.chinaacc.phone.faq.daytest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.widget.ToastUtil;

/** The answer could not be sent: a message, the question stays open. */
class SubmitErrorCallback implements Response.ErrorListener {

	private final DayTestInfo activity;

	SubmitErrorCallback(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ProgressDialogHelper.dismiss(activity);
		ToastUtil.show(activity, "提交失败，请重试");
	}
}
