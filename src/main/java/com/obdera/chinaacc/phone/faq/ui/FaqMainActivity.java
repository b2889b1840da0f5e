/*
 * Builds the topic list on BaseUIActivity's hooks. findViews binds the shared topics list to a
 * TopicAdapter, and setListeners adds the row, retry and QuestionDb observer listeners. loadData
 * fetches topicsUrl() as a JSON array and refills the list in place. Subclasses such as the
 * essence screen change only the source by overriding topicsUrl. release drops the observer and
 * this screen's tagged requests when the activity is destroyed.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.faq.adapter.TopicAdapter;
import com.obdera.chinaacc.phone.faq.bean.Topic;
import com.obdera.chinaacc.phone.faq.db.QuestionDb;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ tab: the user's questions (tap one for its answers), "提问" to ask about the current
 * subject and "草稿箱" for the unsent ones. The list is fetched again whenever a question is sent
 * or saved (QuestionDb changes).
 */
public class FaqMainActivity extends BaseUIActivity {

	/**
	 * Final and package-visible, so the adapter keeps holding this same list; each load clears and
	 * refills it.
	 */
	final List<Topic> topics = new ArrayList<Topic>();
	private TopicAdapter adapter;
	private ListView listView;
	private TextView emptyView;
	private ContentObserver observer;

	@Override
	protected View createContentView() {
		return layoutInflater.inflate(R.layout.faq_main_layout, null);
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.faq_main_list);
		emptyView = (TextView) findViewById(R.id.faq_main_empty);
		adapter = new TopicAdapter(this, topics);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped Topic itself goes into the intent, which compiles only because Topic
				// is Serializable or Parcelable.
				startActivity(new Intent(context, FaqDetailsActivity.class).putExtra("question", topics.get(position)));
			}
		});
		setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// The Handler is made on the main thread, so onChange runs there and loadData may touch
		// views.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				loadData();
			}
		};
		// With true, changes to any URI under CONTENT_URI also trigger a reload.
		getContentResolver().registerContentObserver(QuestionDb.CONTENT_URI, true, observer);
	}

	@Override
	protected void initTitleBar() {
		titleBar.setTitle(getString(R.string.faq_main_title));
		titleBar.setLeftText(getString(R.string.faq_drafts));
		titleBar.setRightText(getString(R.string.faq_ask));
	}

	/** Where the list comes from: the user's own questions. */
	protected String topicsUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("FAQ_TOPICS") + "?uid=" + PageExtra.getUid();
	}

	@Override
	protected void loadData() {
		// showLoadingView also hides an error view left from a failed earlier load.
		showLoadingView();
		StringRequest request = new StringRequest(topicsUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideLoadingView();
				List<Topic> list = new Gson().fromJson(response, new TypeToken<List<Topic>>() {
				}.getType());
				topics.clear();
				topics.addAll(list);
				adapter.notifyDataSetChanged();
				// The empty view appears only when the server returned an empty array.
				emptyView.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingView();
				showErrorView(true);
			}
		});
		// Tagging with the class name lets release cancel this request if the screen closes first.
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}

	@Override
	protected void onBackClick() {
		// The left title button is labelled as drafts in initTitleBar, so it opens the drafts
		// screen instead of going back.
		startActivity(new Intent(this, DraftActivity.class));
	}

	@Override
	protected void onTitleRightClick() {
		Intent intent = new Intent(this, FaqAskLandscapeActivity.class);
		intent.putExtra("cName", PageExtra.getSubjectName());
		intent.putExtra("siteCourseID", PageExtra.getSubjectId());
		intent.putExtra("from", getString(R.string.faq_main_title));
		startActivity(intent);
	}

	@Override
	protected void release() {
		// Runs from onDestroy. Without unregistering, later QuestionDb changes would still call
		// loadData on the destroyed screen.
		getContentResolver().unregisterContentObserver(observer);
		BaseApplication.getInstance().cancelRequests(tag);
	}
}
