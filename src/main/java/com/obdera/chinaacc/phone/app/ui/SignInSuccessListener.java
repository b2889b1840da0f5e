package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

import com.android.volley.Response;
import com.obdera.chinaacc.phone.R;

import org.json.JSONObject;

/**
 * The check-in answer. Signed: the coins won and the days in a row show with the coin sound.
 * Already signed today: the server's words show. Either way the month's signed days load. Any
 * other answer is a failure.
 */
class SignInSuccessListener implements Response.Listener<String> {

	private final SignInActivity activity;

	SignInSuccessListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			json = new JSONObject();
		}
		int code = json.optInt("code", -1);
		if (code == 1) {
			activity.bigText.setText("+" + json.optInt("coin"));
			activity.setDrawableAt(activity.bigText, R.drawable.sign_in_coin, 1);
			activity.bigTextDesc.setText("签到成功，获得学币");
			activity.smallText.setText("已连续签到" + json.optInt("days") + "天");
			activity.bigText.setVisibility(View.VISIBLE);
			activity.smallText.setVisibility(View.VISIBLE);
			activity.playCoinAnimation();
		} else if (code == 0) {
			activity.bottomMsg.setText(json.optString("msg"));
		} else {
			activity.bottomMsg.setText(SignInActivity.signInFailMessage);
			return;
		}
		activity.requestSignedDates();
	}
}
