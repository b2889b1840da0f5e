/*
 * Adapts a list of CourseWare to rows that each show one course ware's title, reusing recycled row
 * views.
 */
package com.obdera.chinaacc.phone.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.entity.CourseWare;

import java.util.ArrayList;

/**
 * The rows of the downloaded course wares: each course ware's title.
 */
public class DownloadCourseAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so changes to the caller's list show after notifyDataSetChanged, and the
	 * count always follows its size.
	 */
	private final ArrayList<CourseWare> cwareList;
	private final Context context;

	public DownloadCourseAdapter(ArrayList<CourseWare> cwareList, Context context) {
		this.cwareList = cwareList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cwareList.size();
	}

	@Override
	public CourseWare getItem(int position) {
		return cwareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled one is given; the title is set on every
			// call, so a reused row never keeps an old title.
			convertView = LayoutInflater.from(context).inflate(R.layout.download_cware_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.cware_title)).setText(getItem(position).getClassTitle());
		return convertView;
	}
}
