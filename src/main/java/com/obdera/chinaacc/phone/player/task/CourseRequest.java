/*
 * Sends a GET to the course-info address from the settings and reduces the answer to one boolean.
 * parseNetworkResponse turns a JSON body whose "code" is 1 into true and anything else into false,
 * and deliverResponse then hands that value to the callback. A network failure reaches the
 * callback as false through deliverError, so the callback hears false rather than nothing.
 */
package com.obdera.chinaacc.phone.player.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONObject;

/**
 * Asks the course server for the course's info on this device (setting "playerCourseInfoUrl"
 * ?deviceId=&cwId=); the callback hears whether it answered code 1.
 */
public class CourseRequest extends com.android.volley.Request<Boolean> {

	public interface Callback {
		void onResult(boolean success);
	}

	private final Callback callback;

	public CourseRequest(String deviceId, String siteCourseId, Callback callback, Response.ErrorListener errorListener) {
		super(Method.GET, ConfigManager.getInstance().getProperties().getProperty("playerCourseInfoUrl") + "?deviceId="
				+ deviceId + "&cwId=" + siteCourseId, errorListener);
		this.callback = callback;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		try {
			// optInt gives 0 when "code" is missing, so a body without it counts as a failure.
			boolean ok = new JSONObject(new String(response.data, "UTF-8")).optInt("code") == 1;
			return Response.success(ok, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// A body that does not parse as JSON still succeeds, as false with no cache entry, so
			// the callback learns of it as a refusal.
			return Response.success(false, null);
		}
	}

	@Override
	protected void deliverResponse(Boolean success) {
		callback.onResult(success);
	}

	@Override
	public void deliverError(com.android.volley.VolleyError error) {
		// Replaces Volley's delivery to the error listener given to the constructor, so failures
		// go to the callback as false instead.
		callback.onResult(false);
	}
}
