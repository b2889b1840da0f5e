/*
 * Fetches the user's courses by uid as JSON through the Volley queue and fills two aligned lists:
 * courses holds each {id, name} pair and the adapter holds just the names shown as rows. A row
 * click copies the chosen pair into PageExtra, builds its sid, then runs the select callback. Each
 * load replaces the whole list.
 */
package com.obdera.chinaacc.phone.course.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.helper.SubjectHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's courses, loaded from the server into a list; a click makes the course the
 * current one (PageExtra's subject). An empty list shows the empty text.
 */
class MyCourseList {

	private final ListView listView;
	private final TextView emptyView;
	/**
	 * Entry i here and row i of the adapter describe the same course, which the click handler
	 * relies on; element 0 is the id and element 1 the name.
	 */
	private final List<String[]> courses = new ArrayList<String[]>();
	private final ArrayAdapter<String> adapter;
	private Runnable onSelect;

	MyCourseList(Context context, ListView listView, TextView emptyView) {
		this.listView = listView;
		this.emptyView = emptyView;
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] course = courses.get(position);
				PageExtra.setSubjectId(course[0]);
				PageExtra.setSubjectName(course[1]);
				// The sid is rebuilt from the new subject id and the current uid, so it changes
				// together with the subject.
				PageExtra.setSid(SubjectHelper.createSid(course[0], PageExtra.getUid()));
				if (onSelect != null) {
					onSelect.run();
				}
			}
		});
	}

	void setOnSelect(Runnable onSelect) {
		this.onSelect = onSelect;
	}

	void load() {
		String url = ConfigManager.getInstance().getProperties().getProperty("MY_COURSES_URL") + "?uid="
				+ PageExtra.getUid();
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				show(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is treated as an empty answer, which clears the list and shows
				// the empty text.
				show("{}");
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, "MyCourseList");
	}

	private void show(String response) {
		courses.clear();
		adapter.clear();
		try {
			// optJSONArray yields null when courses is missing or is not an array, so the loop
			// runs zero times. E.g. {"courses":[{"id":"7","name":"A"}]} gives one row A with id 7.
			JSONArray list = new JSONObject(response).optJSONArray("courses");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject course = list.getJSONObject(i);
				// Both getString calls run before courses.add, so an entry missing id or name
				// throws before either list grows; rows read before it stay, and the two lists
				// remain aligned.
				courses.add(new String[] { course.getString("id"), course.getString("name") });
				adapter.add(course.getString("name"));
			}
		} catch (Exception e) {
			Logger.error("MyCourseList", "bad answer: " + response);
		}
		// Runs after success and failure alike, so the visibility always matches what was parsed.
		emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
