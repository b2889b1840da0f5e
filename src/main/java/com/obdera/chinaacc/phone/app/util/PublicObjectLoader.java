/*
 * Fetches the user's items from the configured PUBLIC_OBJECTS address with the uid as a query
 * parameter. It parses the "infos" array into id/name items, stores them for that uid through
 * AccountService, then calls onLoaded. A network error or any exception while parsing or saving
 * calls onFailed instead. The request runs on the application's Volley queue, so the callback
 * comes later, not during load.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.service.AccountService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's public objects (the news categories of the user's exams) from the server into
 * AccountService, then tells the callback.
 */
public class PublicObjectLoader {

	/** Told when the objects are kept, or that they could not be had. */
	public interface LoadCallback {
		void onLoaded();

		void onFailed();
	}

	public static void load(Context context, final LoadCallback callback) {
		// The uid is read once and used both in the address and when saving, so the items are
		// stored for the uid the request asked about.
		final String uid = AppConfig.getUid();
		String url = ConfigManager.getInstance().getProperties().getProperty("PUBLIC_OBJECTS") + "?uid=" + uid;
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray array = new JSONObject(response).getJSONArray("infos");
					List<InfoItem> items = new ArrayList<InfoItem>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						items.add(new InfoItem(object.getString("id"), object.getString("name")));
					}
					AccountService.saveInfoItems(uid, items);
					callback.onLoaded();
				} catch (Exception e) {
					callback.onFailed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailed();
			}
		}), PublicObjectLoader.class.getSimpleName());
	}
}
