/*
 * Lists folder names in path_item rows and sends a tap on a row's select button back to
 * PathActivity.selectPath with that row's folder.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.PathActivity;

import java.util.List;

/**
 * The folder picker's rows: the folder's name, and a button that picks it.
 */
public class PathAdapter extends BaseAdapter {

	/**
	 * Supplies the row inflater and receives the chosen folder.
	 */
	private final PathActivity activity;
	private final List<String> folders;

	public PathAdapter(PathActivity activity, List<String> folders) {
		this.activity = activity;
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public String getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.path_item, parent, false);
		}
		final String folder = folders.get(position);
		((TextView) convertView.findViewById(R.id.path_name)).setText(folder);
		// The listener is replaced on every bind, so a recycled row always picks the folder of its
		// current position, which the final local captures.
		convertView.findViewById(R.id.path_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectPath(folder);
			}
		});
		return convertView;
	}
}
