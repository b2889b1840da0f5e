package com.obdera.chinaacc.phone.app.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.data.SmsCodeRecord;
import com.obdera.chinaacc.phone.app.service.SmsCodeService;
import com.obdera.chinaacc.phone.resetpwd.ResetPwdUrlBuilder;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONObject;

/**
 * Sends an SMS code to a new phone of the logged-in account, keeps the code the server gave
 * (hashed, with its expiry) and checks the code the user types against it. While the code is
 * good the button counts down and cannot be pressed.
 */
public class PhoneVerifier {

	private final Activity activity;
	private CountDownTimer countDown;

	public PhoneVerifier(Activity activity) {
		this.activity = activity;
	}

	public void sendCode(final String phone, final TextView button, final EditText input) {
		String url = ResetPwdUrlBuilder.buildPhoneCodeUrl(AppConfig.getUid(), phone);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 1) {
						SmsCodeService.saveCodes(phone, json.getJSONArray("codes"));
						long left = Long.parseLong(json.getJSONArray("codes").getJSONObject(0).getString("expireTime"))
								- System.currentTimeMillis();
						startCountDown(left, button);
						return;
					}
					ToastUtil.show(activity, json.optString("msg"));
				} catch (Exception e) {
					ToastUtil.show(activity, "获取验证码失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(activity, "获取验证码失败");
			}
		}), null);
	}

	private void startCountDown(long millis, final TextView button) {
		if (countDown != null) {
			countDown.cancel();
		}
		countDown = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setClickable(false);
				button.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				button.setClickable(true);
				button.setText("重新获取");
			}
		}.start();
	}

	/** True when the code is one the server sent to the phone and it has not expired. */
	public boolean checkCode(String code, String phone) {
		String hash = HashUtil.hash(code + ConfigManager.getInstance().getProperties().getProperty("USER_NOTIFY_KEY"));
		try {
			for (SmsCodeRecord record : SmsCodeService.getCodes(phone)) {
				if (record.getCode().equals(hash) && System.currentTimeMillis() <= Long.parseLong(record.getExpireTime())) {
					return true;
				}
			}
		} catch (Exception e) {
			// no codes kept for the phone
		}
		return false;
	}
}
