package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The signed days got no answer: the calendar stays unmarked.
 */
class SignedDatesErrorListener implements Response.ErrorListener {

	SignedDatesErrorListener(SignInActivity activity) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
