/*
 * Volley error handler for the check-in that shows the same fixed failure text the success handler
 * uses for an unknown code, and loads no signed days.
 */
package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The check-in got no answer.
 */
class SignInErrorListener implements Response.ErrorListener {

	private final SignInActivity activity;

	SignInErrorListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.bottomMsg.setText(SignInActivity.signInFailMessage);
	}
}
