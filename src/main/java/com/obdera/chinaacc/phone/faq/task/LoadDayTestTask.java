/*
 * Builds a Volley GET request that reads the response body as UTF-8 JSON and turns it into an
 * ExamQuestion with Gson. parseNetworkResponse runs off the main thread, and deliverResponse then
 * hands the parsed question to the listener.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;

/**
 * Fetches the daily question of a subject and day. The answer is the question, or one marked
 * empty when the day has none.
 */
public class LoadDayTestTask extends Request<ExamQuestion> {

	private final Response.Listener<ExamQuestion> listener;

	public LoadDayTestTask(String url, Response.Listener<ExamQuestion> listener, Response.ErrorListener errorListener,
			Context context) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<ExamQuestion> parseNetworkResponse(NetworkResponse response) {
		try {
			// Any failure here, whether an unsupported charset or JSON that Gson cannot map, falls
			// into the catch below and reaches the error listener as a ParseError.
			ExamQuestion question = new Gson().fromJson(new String(response.data, "UTF-8"), ExamQuestion.class);
			// The response's cache headers decide how long Volley may serve this answer from its
			// cache.
			return Response.success(question, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ExamQuestion response) {
		listener.onResponse(response);
	}
}
