/*
 * Folder click handler for the path picker that extends the screen's path by one level and redraws
 * the list.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped folder in the picker.
 */
class PathItemClickListener implements AdapterView.OnItemClickListener {

	private final PathActivity activity;

	PathItemClickListener(PathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = activity.folders.get(position);
		// Level 0 starts a fresh path: picking "a" then "b" gives "a", then "a/b".
		activity.currentPath = activity.level == 0 ? name : activity.currentPath + "/" + name;
		activity.level++;
		activity.refreshList();
	}
}
