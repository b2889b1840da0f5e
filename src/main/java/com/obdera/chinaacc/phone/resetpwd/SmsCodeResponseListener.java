package com.obdera.chinaacc.phone.resetpwd;

import com.android.volley.Response;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.service.SmsCodeService;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SMS-code answer: keeps the codes for the phone and the account's uid, and counts down to
 * the code's expiry on the button; a refusal is shown as the server words it.
 */
class SmsCodeResponseListener implements Response.Listener<String> {

	private final GetMsmCodeActivity activity;
	private final String phone;

	SmsCodeResponseListener(GetMsmCodeActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code") != 1) {
				ToastUtil.show(activity, json.optString("msg", "获取验证码失败"));
				return;
			}
			JSONArray codes = json.getJSONArray("codes");
			SmsCodeService.saveCodes(phone, codes);
			AppConfig.setStoredValue(json.getString("uid"));
			long left = Long.parseLong(codes.getJSONObject(0).getString("expireTime")) - System.currentTimeMillis();
			activity.countDown = activity.new CodeCountDownTimer(left, 1000, activity.getCodeButton);
			activity.countDown.start();
		} catch (Exception e) {
			ToastUtil.show(activity, "获取验证码失败");
		}
	}
}
