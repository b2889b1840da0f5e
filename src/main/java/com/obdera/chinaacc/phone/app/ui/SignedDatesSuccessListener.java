package com.obdera.chinaacc.phone.app.ui;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The month's signed days are marked on the calendar.
 */
class SignedDatesSuccessListener implements Response.Listener<String> {

	private final SignInActivity activity;

	SignedDatesSuccessListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONArray dates = new JSONObject(response).getJSONArray("dates");
			List<String> signed = new ArrayList<String>();
			for (int i = 0; i < dates.length(); i++) {
				signed.add(dates.getString(i));
			}
			activity.calendarView.setSignedDates(signed);
		} catch (Exception e) {
			// no dates in the answer: the calendar stays unmarked
		}
	}
}
