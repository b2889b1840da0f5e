package com.obdera.chinaacc.phone.app.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SyncType;

/**
 * The majors to choose from; a choice goes back to the caller as the "major" extra with result 1227.
 */
public class MajorFragment extends BaseListFragment {

	@Override
	public void refreshData() {
		loadStore(SyncType.Major, RequestType.Query_Major, null, null, "暂无专业");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		getActivity().setResult(1227, new Intent().putExtra("major", (InfoItem) rows.get(position)));
		getActivity().finish();
	}
}
