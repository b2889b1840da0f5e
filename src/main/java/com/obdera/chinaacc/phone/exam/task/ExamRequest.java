/*
 * Base of the exam server GET requests. Volley parses the body on its network thread, where the
 * subclass's store() saves it, and then tells one TaskCallback the outcome on the main thread,
 * without passing the JSON on.
 */
package com.obdera.chinaacc.phone.exam.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.frame.task.TaskCallback;

import java.nio.charset.StandardCharsets;

/**
 * An exam server request: the JSON answer must have code 1; store() keeps it (on the network
 * thread), then the callback hears of it on the main thread.
 */
abstract class ExamRequest extends Request<JsonObject> {

	private final TaskCallback<Void> callback;

	ExamRequest(String url, final TaskCallback<Void> callback) {
		// Network errors and every ParseError made below reach onTaskError as the error's string.
		super(Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onTaskError(String.valueOf(error));
			}
		});
		this.callback = callback;
	}

	abstract void store(JsonObject answer);

	@Override
	protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
		try {
			JsonObject answer = JsonParser.parseString(new String(response.data, StandardCharsets.UTF_8)).getAsJsonObject();
			// A missing code throws, and the catch below turns that into a ParseError, like any
			// code other than 1.
			if (answer.get("code").getAsInt() != 1) {
				return Response.error(new ParseError(new Exception(answer.toString())));
			}
			// Storing before returning success means an exception in store() fails the request,
			// and the data is saved before onTaskSuccess runs.
			store(answer);
			return Response.success(answer, HttpHeaderParser.parseCacheHeaders(response));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JsonObject answer) {
		callback.onTaskSuccess(null);
	}
}
