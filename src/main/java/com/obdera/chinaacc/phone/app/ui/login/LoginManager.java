package com.obdera.chinaacc.phone.app.ui.login;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.entity.SavedAccount;
import com.obdera.chinaacc.phone.app.helper.SubjectHelper;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The account's requests (login, register, SMS code, user check, device bind, login report, the
 * user's subjects) and what the app keeps of the user afterwards (session, saved account).
 * Answers are JSON objects, handed on as ContentValues of strings; a failed request hands null.
 */
public class LoginManager {

	private static final String TAG = "LoginManager";
	private final Context context;
	private ResultCallback<ContentValues> loginCallback;
	private ResultCallback<ContentValues> registerCallback;
	private ResultCallback<ContentValues> checkCallback;
	private ResultCallback<String> bindCallback;
	private LoginManagerCallback managerCallback;
	private ContentValues subjectInfo;

	/** The offline login's answer: whether the saved account matched. */
	public interface LoginManagerCallback {
		void onLoginResult(boolean success);
	}

	public LoginManager(Context context) {
		this.context = context;
	}

	public void setLoginCallback(ResultCallback<ContentValues> callback) {
		loginCallback = callback;
	}

	public void setRegisterCallback(ResultCallback<ContentValues> callback) {
		registerCallback = callback;
	}

	public void setCheckCallback(ResultCallback<ContentValues> callback) {
		checkCallback = callback;
	}

	public void setBindCallback(ResultCallback<String> callback) {
		bindCallback = callback;
	}

	/** Once set, login checks the saved account on this device instead of asking the server. */
	public void setManagerCallback(LoginManagerCallback callback) {
		managerCallback = callback;
	}

	public void login(Context ctx, String userName, String password) {
		if (managerCallback != null) {
			SavedAccount account = getSavedAccount();
			boolean match = account != null && account.getUserName().equals(userName)
					&& account.getPassword().equals(password);
			if (match) {
				PageExtra.setUid(account.getUid());
				PageExtra.setLoggedIn(true);
				AppConfig.setUserName(userName);
			}
			managerCallback.onLoginResult(match);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		params.put("mid", PhoneUtil.getDeviceId(ctx));
		params.put("deviceName", DeviceUtil.getDeviceName());
		send("LOGIN_URL", params, new ValuesListener() {
			@Override
			void onValues(ContentValues values) {
				if (loginCallback != null) {
					loginCallback.onResult(values);
				}
			}
		});
	}

	public void register(Context ctx, String userName, String password, String realName, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		params.put("realname", realName);
		params.put("mobile", phone);
		params.put("mid", PhoneUtil.getDeviceId(ctx));
		send("REGISTER_URL", params, new ValuesListener() {
			@Override
			void onValues(ContentValues values) {
				if (registerCallback != null) {
					registerCallback.onResult(values);
				}
			}
		});
	}

	/** Asks whether a user name is taken; the answer's "exists" is "1" when it is. */
	public void checkUser(Context ctx, String userName, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		send("CHECK_USER_URL", params, new ValuesListener() {
			@Override
			void onValues(ContentValues values) {
				if (checkCallback != null) {
					checkCallback.onResult(values);
				}
			}
		});
	}

	/** Sends an SMS code to the phone; the callback gets the answer's code ("0" sent). */
	public void requestSmsCode(String phone, ResultCallback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		send("REGISTER_CODE_URL", params, codeListener(callback));
	}

	/** Checks the SMS code the user typed; the callback gets the answer's code ("0" right). */
	public void verifySmsCode(String phone, String smsCode, ResultCallback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("code", smsCode);
		send("SMS_VERIFY_URL", params, codeListener(callback));
	}

	/** Binds this device to the new account; the callback gets the answer's code. */
	public void sendBindRequest(String uid, String password, String userName) {
		saveAccount(uid, password, userName);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("mid", PhoneUtil.getDeviceId(context));
		params.put("deviceName", DeviceUtil.getDeviceName());
		send("BIND_URL", params, codeListener(bindCallback));
	}

	/** Reports the login of this session to the server. */
	public void reportLogin(Context ctx, String sid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("sid", sid);
		params.put("mid", PhoneUtil.getDeviceId(ctx));
		send("REPORT_LOGIN_URL", params, codeListener(null));
	}

	/** The user's chosen subjects, as the ids joined by commas. */
	public void requestSelectedSubjects(final ResultCallback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		send("SUBJECTS_URL", params, new ValuesListener() {
			@Override
			void onValues(ContentValues values) {
				if (callback != null && values != null) {
					callback.onResult(values.getAsString("subjects"));
				}
			}
		});
	}

	/** Keeps the session of a successful login or register answer, and the major of the user's subject. */
	public void saveUserInfo(ContentValues info, String userName) {
		PageExtra.setUid(info.getAsString("uid"));
		PageExtra.saveSession(info.getAsString("sid"));
		PageExtra.setBought("1".equals(info.getAsString("bought")));
		PageExtra.setLoggedIn(true);
		AppConfig.setUserName(userName);
		AppPreferences.getInstance().setLoginKey(info.getAsString("loginKey"));
		subjectInfo = info.containsKey("subjectid") ? info : null;
		PageExtra.setMid(subjectInfo == null ? "" : subjectInfo.getAsString("majorid"));
	}

	/** Mirrors the session into the app's settings. */
	public void saveToConfig(Context ctx) {
		AppConfig.setAutoLogin(true);
		AppConfig.setPhone(subjectInfo == null ? "" : String.valueOf(subjectInfo.getAsString("mobile")));
	}

	/** A new account starts without a chosen subject. */
	public void initUserData(Context ctx) {
		PageExtra.setSubjectId("");
		PageExtra.setSubjectName("");
		PageExtra.setSid("");
	}

	/** Saves the account, so the login screen offers it next time and the offline login knows it. */
	public void saveAccount(String uid, String password, String userName) {
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.putString("saved_uid", uid);
		prefs.putString("saved_user", userName);
		prefs.putString("saved_password", password);
	}

	public SavedAccount getSavedAccount() {
		AppPreferences prefs = AppPreferences.getInstance();
		String userName = prefs.getString("saved_user", "");
		if ("".equals(userName)) {
			return null;
		}
		return new SavedAccount(prefs.getString("saved_uid", ""), userName, prefs.getString("saved_password", ""));
	}

	/** The subject the last login answer named (subjectid, boardid, subjectname), or null. */
	public ContentValues getSubjectInfo() {
		return subjectInfo;
	}

	/** Whether the subject is the one this user already selected on this device. */
	public boolean hasSubject(String subjectId, String uid) {
		return SubjectHelper.createSid(subjectId, uid).equals(PageExtra.getSid());
	}

	private ValuesListener codeListener(final ResultCallback<String> callback) {
		return new ValuesListener() {
			@Override
			void onValues(ContentValues values) {
				if (callback != null) {
					callback.onResult(values == null ? null : values.getAsString("code"));
				}
			}
		};
	}

	private void send(String urlKey, Map<String, String> params, final ValuesListener listener) {
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty(urlKey), params);
		StringRequest request = new StringRequest(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(TAG, "request failed: " + error);
				listener.onValues(null);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/** Turns a JSON answer into ContentValues of strings. */
	abstract static class ValuesListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			ContentValues values = null;
			try {
				JSONObject json = new JSONObject(response);
				values = new ContentValues();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					values.put(key, json.optString(key));
				}
			} catch (Exception e) {
				Logger.error(TAG, "bad answer: " + response);
			}
			onValues(values);
		}

		abstract void onValues(ContentValues values);
	}
}
