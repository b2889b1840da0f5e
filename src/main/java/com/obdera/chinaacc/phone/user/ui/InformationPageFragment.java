package com.obdera.chinaacc.phone.user.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorItem;
import com.obdera.chinaacc.phone.user.entity.NewsItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One news category's page: its news list from the server; a tap on an item opens InfoDetailActivity
 * with the item as extra NEWS. An empty list or a failure shows a note; a tap on the failure note
 * loads again.
 */
public class InformationPageFragment extends Fragment {

	private final IndicatorItem category;
	private final List<NewsItem> news = new ArrayList<NewsItem>();
	private NewsAdapter adapter;
	private TextView emptyView;

	public InformationPageFragment() {
		this(null, new IndicatorItem());
	}

	InformationPageFragment(InformationActivity activity, IndicatorItem category) {
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_page, container, false);
		ListView listView = (ListView) view.findViewById(R.id.info_list);
		emptyView = (TextView) view.findViewById(R.id.info_empty);
		adapter = new NewsAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
				intent.putExtra("NEWS", news.get(position));
				startActivity(intent);
			}
		});
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		load();
		return view;
	}

	private void load() {
		emptyView.setVisibility(View.GONE);
		String url = ConfigManager.getInstance().getProperties().getProperty("NEWS_LIST") + "?categoryId=" + category.getId();
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray array = new JSONObject(response).getJSONArray("news");
					news.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						NewsItem item = new NewsItem();
						item.setId(object.getString("id"));
						item.setTitle(object.getString("title"));
						item.setTime(object.optString("time"));
						news.add(item);
					}
					adapter.notifyDataSetChanged();
					showNote(news.isEmpty() ? "暂无资讯" : null);
				} catch (Exception e) {
					showNote("加载失败，点击重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showNote("加载失败，点击重试");
			}
		}), InformationPageFragment.class.getSimpleName());
	}

	private void showNote(String note) {
		emptyView.setText(note);
		emptyView.setVisibility(note == null ? View.GONE : View.VISIBLE);
	}

	private class NewsAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		NewsAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return news.size();
		}

		@Override
		public Object getItem(int position) {
			return news.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.news_item, parent, false);
			((TextView) view.findViewById(R.id.news_title)).setText(news.get(position).getTitle());
			((TextView) view.findViewById(R.id.news_time)).setText(news.get(position).getTime());
			return view;
		}
	}
}
