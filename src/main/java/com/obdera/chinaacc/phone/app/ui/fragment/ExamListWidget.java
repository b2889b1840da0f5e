/*
 * onCreateView builds a multiple-choice ListView and at once asks for the exam list. Each click
 * sends a follow request with that row's new tick state. Every answer, from either action, goes
 * through show, which rebuilds ids and names and resets all ticks from the server's data. ids and
 * names are parallel lists indexed by list position.
 */
package com.obdera.chinaacc.phone.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The exams a user may follow (setting EXAM_CENTERS), the followed ones ticked. A tick or untick is
 * saved on the server at once; isChanged tells whether the user changed the choice here.
 */
public class ExamListWidget extends Fragment {

	/**
	 * Index i in ids and names is row i in the ListView. show clears and refills both together.
	 */
	private final List<String> ids = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private ListView listView;
	private String from;
	/**
	 * Only ever set to true, on the first click. It stays true even if the user later unticks what
	 * they ticked.
	 */
	private boolean changed;

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		// With multiple choice the ListView keeps the ticks itself. A click toggles the row before
		// the listener runs, so isItemChecked already gives the new state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changed = true;
				// Ticking the third row sends ids.get(2) with follow "1". Unticking it sends
				// follow "0".
				request("follow", ids.get(position), listView.isItemChecked(position) ? "1" : "0");
			}
		});
		// An empty centerID and follow make this a plain list query. The view is returned before
		// the answer arrives.
		request("list", "", "");
		return listView;
	}

	/** Lists the exams, or saves whether one is followed; either way the list shows the server's answer. */
	private void request(String action, String centerId, String follow) {
		// from is read at each request, so setFrom must come before onCreateView to reach the
		// first list query.
		String url = ConfigManager.getInstance().getProperties().getProperty("EXAM_CENTERS") + "?action=" + action
				+ "&uid=" + PageExtra.getUid() + "&centerID=" + centerId + "&follow=" + follow + "&from=" + from;
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Volley delivers this on the main thread. The answer must be a JSON object
				// holding an "exams" array, otherwise parsing throws.
				show(JsonParser.parseString(response).getAsJsonObject());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast is the only reaction. A tick toggled by a failed follow request stays
				// as the user left it.
				ToastUtil.show(getActivity(), "考试列表加载失败");
			}
		}), ExamListWidget.class.getSimpleName());
	}

	private void show(JsonObject answer) {
		// Without an activity there is nothing to build the adapter with, so an answer arriving
		// after the fragment is detached is dropped.
		if (getActivity() == null) {
			return;
		}
		ids.clear();
		names.clear();
		// Ticks are collected first and applied after setAdapter, because a new adapter starts
		// with every position unticked.
		List<Boolean> followed = new ArrayList<Boolean>();
		for (JsonElement element : answer.getAsJsonArray("exams")) {
			JsonObject exam = element.getAsJsonObject();
			ids.add(exam.get("centerId").getAsString());
			names.add(exam.get("centerName").getAsString());
			followed.add(exam.get("followed").getAsBoolean());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < followed.size(); i++) {
			listView.setItemChecked(i, followed.get(i));
		}
	}
}
