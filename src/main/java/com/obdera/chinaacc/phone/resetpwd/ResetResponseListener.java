package com.obdera.chinaacc.phone.resetpwd;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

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
			Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
			activity.setResult(11, new Intent().putExtra("result", true));
			activity.finish();
		} else {
			activity.resetButton.setClickable(true);
			Toast.makeText(activity, json.optString("msg", "重置失败"), Toast.LENGTH_SHORT).show();
		}
	}
}
