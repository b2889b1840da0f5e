package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** Sends the answer to a daily question; the server answers {"code":1} when it took it. */
public class SubmitAnswerTask extends StringRequest {

	public SubmitAnswerTask(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Context context) {
		super(url, listener, errorListener);
	}
}
