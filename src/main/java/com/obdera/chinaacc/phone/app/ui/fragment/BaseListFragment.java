package com.obdera.chinaacc.phone.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.DataLoader;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.ui.CwareActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the course screens. Its rows come from the local course store (synced from the server
 * first when online) or straight from a server list ({"code":1,"list":[...]}, shown by the given
 * fields). The host's callback hears when a load starts and ends.
 */
public class BaseListFragment extends ListFragment {

	protected CwareActivity.Callback callback;
	protected List<Object> rows = new ArrayList<Object>();
	private String[] fields;
	private String emptyText;
	private DataLoader<Object> loader;

	public void setCallback(CwareActivity.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshData();
	}

	/** Loads the rows again. */
	public void refreshData() {
	}

	/** The stored rows of the query; synced first when online. */
	protected void loadStore(SyncType sync, RequestType query, String key, String value, String empty) {
		emptyText = empty;
		started();
		if (loader != null) {
			loader.cancel();
		}
		loader = NetUtil.isConnected(getActivity()) ? new DataLoader<Object>(sync) : new DataLoader<Object>(query);
		if (key != null) {
			loader.setParam(key, value);
		}
		loader.setListener(new DataLoader.Listener<Object>() {
			@Override
			public void onSuccess(List<Object> list) {
				show(list);
			}

			@Override
			public void onError(String msg) {
				emptyText = msg;
				show(new ArrayList<Object>());
			}
		});
		loader.execute();
	}

	/** The list the server address of the settings key answers, each row shown by the fields. */
	protected void loadRemote(String urlKey, Map<String, String> params, String empty, String... fields) {
		this.fields = fields;
		emptyText = empty;
		started();
		Map<String, String> query = new HashMap<String, String>(params);
		query.put("userID", PageExtra.getUid());
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty(urlKey), query);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<Object> list = new ArrayList<Object>();
				try {
					JSONArray array = new JSONObject(response).getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
				} catch (Exception e) {
					emptyText = "数据错误";
				}
				show(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				emptyText = "网络不给力，请稍后重试";
				show(new ArrayList<Object>());
			}
		}), null);
	}

	private void started() {
		if (callback != null) {
			callback.onStart();
		}
	}

	protected void show(List<Object> list) {
		if (getActivity() == null) {
			return;
		}
		rows = list;
		List<String> labels = new ArrayList<String>();
		for (Object row : list) {
			labels.add(label(row));
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
		setEmptyText(emptyText);
		if (callback != null) {
			callback.onFinish();
		}
	}

	/** A row's text: the given fields of a server row, else the row's own text. */
	protected String label(Object row) {
		if (!(row instanceof JSONObject)) {
			return String.valueOf(row);
		}
		StringBuilder text = new StringBuilder();
		for (String field : fields) {
			text.append(text.length() == 0 ? "" : "  ").append(((JSONObject) row).optString(field));
		}
		return text.toString();
	}
}
