package com.obdera.chinaacc.phone.resetpwd;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;
import com.obdera.frame.widget.ToastUtil;

/**
 * The reset answer: done returns result code 11 with "result" true to GetMsmCodeActivity and
 * closes; refused shows the server's message and lets the user try again.
 */
class ResetResponseListener implements Response.Listener<String> {

	private final ResetPwdActivity activity;

	ResetResponseListener(ResetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.hideLoadingDialog();
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			json = new JSONObject();
		}
		if (json.optInt("code") == 1) {
			ToastUtil.show(activity, json.optString("msg"));
			activity.setResult(11, new Intent().putExtra("result", true));
			activity.finish();
		} else {
			activity.resetButton.setClickable(true);
			ToastUtil.show(activity, json.optString("msg", "重置失败"));
		}
	}
}
