package com.obdera.chinaacc.phone.resetpwd;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server's addresses for SMS codes, the password reset and the phone change.
 */
public class ResetPwdUrlBuilder {

	/** A code sent to the phone bound to the account named. */
	public static String buildSmsCodeUrl(String userName, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("phone", phone);
		return UrlUtil.buildUrl(setting("SMS_CODE_URL"), params);
	}

	public static String buildResetUrl(String uid, String password, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("password", password);
		params.put("code", code);
		return UrlUtil.buildUrl(setting("RESET_PWD_URL"), params);
	}

	/** A code sent to a new phone for the logged-in account. */
	public static String buildPhoneCodeUrl(String uid, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("phone", phone);
		return UrlUtil.buildUrl(setting("PHONE_CODE_URL"), params);
	}

	/** Binds the phone to the account. */
	public static String build(Context context, String uid, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("phone", phone);
		return UrlUtil.buildUrl(setting("CHANGE_PHONE_URL"), params);
	}

	private static String setting(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}
}
