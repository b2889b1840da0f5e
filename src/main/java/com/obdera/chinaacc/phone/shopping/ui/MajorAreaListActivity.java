/*
 * Hosts a list fragment of the areas for one major. The activity copies the int extra "Major_Id"
 * into the fragment's arguments, and the fragment's refreshData sends it to the remote
 * "COURSE_AREA_LIST" source as "majorID". Tapping a row returns that row's id and name to the
 * caller with RESULT_OK and closes the screen.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.ui.fragment.BaseListFragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Course selection by area: the areas of the major given as the int extra "Major_Id"; the chosen
 * area goes back to the caller as the "area" extra.
 */
public class MajorAreaListActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择地区");
		Bundle args = new Bundle();
		// A missing extra becomes 0, which is then sent as majorID "0".
		args.putInt("Major_Id", getIntent().getIntExtra("Major_Id", 0));
		AreaListFragment fragment = new AreaListFragment();
		fragment.setArguments(args);
		addFragment(fragment);
	}

	public static class AreaListFragment extends BaseListFragment {

		@Override
		public void refreshData() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("majorID", String.valueOf(getArguments().getInt("Major_Id")));
			loadRemote("COURSE_AREA_LIST", params, "暂无地区", "name");
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Each row is cast to a JSONObject; optString gives an empty string for a missing id
			// or name rather than throwing.
			JSONObject area = (JSONObject) rows.get(position);
			getActivity().setResult(Activity.RESULT_OK,
					new Intent().putExtra("area", new InfoItem(area.optString("id"), area.optString("name"))));
			getActivity().finish();
		}
	}
}
