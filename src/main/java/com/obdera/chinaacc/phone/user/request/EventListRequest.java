package com.obdera.chinaacc.phone.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.user.entity.EventItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the hot events; the answer is {"code":1,"events":[{"name","url","time"}]}.
 */
public class EventListRequest extends Request<List<EventItem>> {

	private final Response.Listener<List<EventItem>> listener;

	public EventListRequest(int method, String url, Response.Listener<List<EventItem>> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<List<EventItem>> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			if (json.optInt("code") != 1) {
				return Response.error(new ParseError(new Exception(json.optString("msg"))));
			}
			JSONArray array = json.getJSONArray("events");
			List<EventItem> events = new ArrayList<EventItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				EventItem item = new EventItem();
				item.setActName(object.optString("name"));
				item.setActivityUrl(object.optString("url"));
				item.setTime(object.optString("time"));
				events.add(item);
			}
			return Response.success(events, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(List<EventItem> response) {
		listener.onResponse(response);
	}
}
