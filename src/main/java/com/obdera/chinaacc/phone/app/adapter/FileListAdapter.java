/*
 * Shows each FileItem as one line of text, adding a trailing "/" to folders.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.model.FileItem;

import java.util.ArrayList;

/**
 * The file browser's rows: folders marked "/".
 */
public class FileListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Empty until setData, so the list shows no rows. setData stores the caller's list itself and
	 * does not notify; rows refresh only after notifyDataSetChanged is called.
	 */
	private ArrayList<FileItem> items = new ArrayList<FileItem>();

	public FileListAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<FileItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform row layout's root is a TextView, which the cast below relies on.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		FileItem item = items.get(position);
		((TextView) convertView).setText(item.isDirectory() ? item.getName() + "/" : item.getName());
		return convertView;
	}
}
