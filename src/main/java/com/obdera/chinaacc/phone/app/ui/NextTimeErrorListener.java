package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

/** The next-begin-time request failed: logged; the button keeps its label. */
class NextTimeErrorListener implements Response.ErrorListener {

	private final HomeActivity activity;

	NextTimeErrorListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("HomeActivity", "next begin time: " + error);
	}
}
