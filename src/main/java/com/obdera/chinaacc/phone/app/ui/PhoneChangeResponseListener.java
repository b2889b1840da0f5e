/*
 * Volley success handler that decides the phone change by the answer's code field and shows the
 * matching message.
 */
package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;
import com.obdera.chinaacc.phone.R;

import org.json.JSONObject;

/**
 * The phone-change answer, told on the (already closed) screen's base context.
 */
class PhoneChangeResponseListener implements Response.Listener<String> {

	private final PhoneChangeActivity activity;

	PhoneChangeResponseListener(PhoneChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		boolean changed;
		try {
			// Only code 1 counts; a missing code reads as 0 and text that is not JSON throws, so
			// both end as failure.
			changed = new JSONObject(response).optInt("code") == 1;
		} catch (Exception e) {
			changed = false;
		}
		activity.showMessage(R.drawable.course_labelzy, changed ? R.string.phone_changed : R.string.phone_change_failed);
	}
}
