/*
 * Inflates the recommendation block hidden and fills it from the server. loadData queues a string
 * request to the configured URL, and the reply goes to show. show rebuilds one tappable row for
 * each entry of the reply's apps array. The block is shown only when at least one row exists. A
 * failed request changes nothing, so a block that was never filled stays hidden.
 */
package com.obdera.chinaacc.phone.app.ui.widget.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "应用推荐" on the personal page: the apps the server recommends, each opening its page; hidden
 * while there are none.
 */
public class RecommendHolder {

	private final Context context;
	private final View view;
	private final LinearLayout list;

	public RecommendHolder(Context context) {
		this.context = context;
		// Inflated with no parent; the caller adds it to a page through getView.
		view = LayoutInflater.from(context).inflate(R.layout.recommend_holder, null);
		list = (LinearLayout) view.findViewById(R.id.recommend_list);
		view.setVisibility(View.GONE);
	}

	public View getView() {
		return view;
	}

	public void loadData() {
		String url = ConfigManager.getInstance().getProperties().getProperty("APP_RECOMMEND_URL");
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				show(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}), null);
	}

	private void show(String response) {
		// Cleared first so that a second load replaces the rows instead of adding to them.
		list.removeAllViews();
		JSONArray apps = null;
		try {
			// Broken JSON throws and leaves apps null, and a missing or non-array apps key also
			// gives null, so either way no rows are made.
			apps = new JSONObject(response).optJSONArray("apps");
		} catch (Exception e) {
			// no list: nothing recommended
		}
		for (int i = 0; apps != null && i < apps.length(); i++) {
			final JSONObject app = apps.optJSONObject(i);
			TextView item = new TextView(context);
			item.setPadding(0, 16, 0, 16);
			item.setText(app.optString("name"));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the entry's url string with whatever app handles it; a missing key
					// gives an empty string.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.optString("url"))));
				}
			});
			list.addView(item);
		}
		// A reply with two entries in apps gives two rows and a visible block; an empty array
		// hides the block.
		view.setVisibility(list.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
