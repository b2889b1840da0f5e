/*
 * Click handler for the feedback screen that checks the typed text, then posts it with the phone
 * and app version to the configured feedback address through the app's shared Volley queue. The
 * checks run in order, and each failure shows a dialog and stops, so the network is checked only
 * once the input is valid.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the feedback: a message is required, the phone (optional) must be valid, and the device
 * must be online. The result shows in a message box; on success the message is cleared.
 */
class FeedbackSubmitClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	FeedbackSubmitClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The trimmed values are stored on the screen before any check, so they reflect the last
		// tap even when it is rejected.
		activity.message = activity.messageEdit.getText().toString().trim();
		activity.phone = activity.phoneEdit.getText().toString().trim();
		if (StringUtil.isEmpty(activity.message)) {
			activity.showDialog(R.string.feedback_hint, R.string.feedback_empty);
			return;
		}
		if (StringUtil.isNotEmpty(activity.phone) && !activity.isValidPhone(activity.phone)) {
			activity.showDialog(R.string.feedback_hint, R.string.feedback_phone_invalid);
			return;
		}
		if (!NetUtil.isNetworkAvailable(activity)) {
			activity.showDialog(R.string.feedback_hint, R.string.global_no_internet);
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", activity.message);
		// The phone is sent even when empty, as an empty string.
		params.put("phone", activity.phone);
		params.put("version", PhoneUtil.getVersionName(activity));
		String url = ConfigManager.getInstance().getProperties().getProperty("FEEDBACK_API");
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Success is judged by a plain text search for "code":1 in the raw answer, not by
				// parsing JSON; only the message box is cleared, and the phone stays.
				if (response.contains("\"code\":1")) {
					activity.messageEdit.setText("");
					activity.showDialog(R.string.feedback_hint, R.string.feedback_success);
				} else {
					activity.showDialog(R.string.feedback_hint, R.string.feedback_fail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.showDialog(R.string.feedback_hint, R.string.feedback_fail);
			}
		}) {
			// Volley reads the form fields from getParams, so the map built above becomes the POST
			// body.
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request, "FeedbackActivity");
	}
}
