package com.obdera.chinaacc.phone.resetpwd;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;

/**
 * A request of the password-reset screens that got no answer.
 */
class SmsCodeErrorListener implements Response.ErrorListener {

	private final Activity activity;

	SmsCodeErrorListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.show(activity, "网络不给力，请重试");
	}
}
