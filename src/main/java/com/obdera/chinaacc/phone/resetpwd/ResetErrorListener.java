package com.obdera.chinaacc.phone.resetpwd;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The reset got no answer: the user may try again.
 */
class ResetErrorListener implements Response.ErrorListener {

	private final ResetPwdActivity activity;

	ResetErrorListener(ResetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.hideLoadingDialog();
		activity.resetButton.setClickable(true);
		Toast.makeText(activity, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
	}
}
