/*
 * When the reset request fails, closes the loading dialog, makes the reset button clickable again
 * and shows a retry toast. It touches ResetPwdActivity's resetButton field directly.
 */
package com.obdera.chinaacc.phone.resetpwd;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;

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
		ToastUtil.show(activity, "网络不给力，请重试");
	}
}
