/*
 * Volley error handler for the phone change: any failure, network or server, shows the same failed
 * message and icon that the success handler uses for a rejected change.
 */
package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;

/**
 * The phone change got no answer.
 */
class PhoneChangeErrorListener implements Response.ErrorListener {

	private final PhoneChangeActivity activity;

	PhoneChangeErrorListener(PhoneChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showMessage(R.drawable.course_labelzy, R.string.phone_change_failed);
	}
}
