package com.obdera.chinaacc.phone.user.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.scan.callback.DisturbListener;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's study-reminder state on the server: request("") asks it, "1" switches it on, "2"
 * off; the listener hears the state the server then holds. No answer leaves the screen as it is.
 */
public class DisturbPresenter {

	private final DisturbListener listener;

	public DisturbPresenter(DisturbListener listener) {
		this.listener = listener;
	}

	public void request(String state) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("state", state);
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("DISTURB_URL"), params);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 1) {
						listener.onStateLoaded(json.getString("state"));
					}
				} catch (Exception e) {
					// not an answer of the server: nothing changes
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}), null);
	}
}
