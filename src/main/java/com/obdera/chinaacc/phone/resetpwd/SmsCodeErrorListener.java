package com.obdera.chinaacc.phone.resetpwd;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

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
		Toast.makeText(activity, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
	}
}
