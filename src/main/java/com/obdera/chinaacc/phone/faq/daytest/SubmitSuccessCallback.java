package com.obdera.chinaacc.phone.faq.daytest;

import android.view.View;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.widget.ToastUtil;

/**
 * The server's answer to a submitted answer. Taken: the question locks, the timer goes, the answer
 * and its analysis show and the coins play. Refused: a message, the question stays open.
 */
class SubmitSuccessCallback implements Response.Listener<String> {

	private final DayTestInfo activity;

	SubmitSuccessCallback(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		ProgressDialogHelper.dismiss(activity);
		JsonElement code = new Gson().fromJson(response, JsonObject.class).get("code");
		if (code == null || code.getAsInt() != 1) {
			ToastUtil.show(activity, "提交失败");
			return;
		}
		activity.selectable = false;
		activity.timeCounterLayout.setVisibility(View.GONE);
		activity.updateFooterVisibility("1");
		activity.coinCount++;
		activity.playCoinAnimation();
	}
}
