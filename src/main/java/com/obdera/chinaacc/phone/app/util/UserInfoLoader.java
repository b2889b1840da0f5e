package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONObject;

/**
 * The logged-in user's profile line (nickname and phone) from the user-info server; each answer is
 * kept, so the line can be shown offline.
 */
public class UserInfoLoader {

	private static final String KEY = "personal_user_info";

	public static void load(Context context, final TextView view) {
		String url = ConfigManager.getInstance().getProperties().getProperty("USER_INFO_URL") + "?uid=" + PageExtra.getUid();
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 1) {
						String info = "昵称：" + json.getString("nickName") + "  手机：" + json.getString("phone");
						AppPreferences.getInstance().putString(KEY, info);
						view.setText(info);
					}
				} catch (Exception e) {
					// not a profile: the line stays as it is
				}
			}
		}, null), null);
	}

	/** The last profile line loaded, "" before any. */
	public static String getSavedInfo() {
		return AppPreferences.getInstance().getString(KEY, "");
	}
}
