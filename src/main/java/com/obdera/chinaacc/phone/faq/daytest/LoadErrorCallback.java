/*
 * Reports a failed question fetch for the card at a fixed index, taken when the request is made.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;

/** A card's question could not be fetched: a message names the subject. */
class LoadErrorCallback implements Response.ErrorListener {

	private final DayTestMain activity;
	private final int index;

	LoadErrorCallback(DayTestMain activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// An index past the end of the current subject list shows no message instead of throwing.
		if (index < activity.indicatorItems.size()) {
			ToastUtil.show(activity, activity.indicatorItems.get(index).getName() + "：题目获取失败");
		}
	}
}
