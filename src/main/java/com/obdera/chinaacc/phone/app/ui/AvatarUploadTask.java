/*
 * Shows the presenter's upload dialog, then posts the uid and the Base64 avatar as form fields to
 * the setting "UPLOAD_AVATAR_URL" through the app's Volley queue. Each outcome ends in one
 * callback call, and that call closes the dialog.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the avatar (Base64 text) for the user, with the profile's upload dialog showing, and
 * tells the callback how it went.
 */
class AvatarUploadTask {

	private final PersonalInfoActivity activity;
	private final AvatarUploadCallback callback;

	AvatarUploadTask(PersonalInfoActivity activity, Context context, AvatarUploadCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	void upload(final String avatarBase64) {
		activity.presenter.uploadDialog.show();
		String url = ConfigManager.getInstance().getProperties().getProperty("UPLOAD_AVATAR_URL");
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only code 1 counts as uploaded, and its "msg" is passed on. Any other code,
					// a missing msg, or text that is not JSON falls through to onUploadFailed.
					if (json.optInt("code") == 1) {
						callback.onUploaded(json.getString("msg"));
						return;
					}
				} catch (Exception e) {
					// not an answer of the server
				}
				callback.onUploadFailed();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onUploadFailed();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", AppConfig.getUid());
				params.put("avatar", avatarBase64);
				return params;
			}
		}, null);
	}
}
