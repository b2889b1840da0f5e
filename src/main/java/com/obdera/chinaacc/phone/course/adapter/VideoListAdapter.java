/*
 * Adapts a list of course videos to plain white text rows, one per video. A downloaded mark is
 * appended when a video's download status is 1, and the row id is its position.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.course.entity.CourseVideo;

import java.util.List;

/**
 * The player's lecture list: a lecture's name per row, downloaded ones marked.
 */
public class VideoListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private final List<CourseVideo> videos;

	public VideoListAdapter(Context context, List<CourseVideo> videos) {
		this.context = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; text, colour and padding are all set again below, so no
		// old label remains.
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		CourseVideo video = videos.get(position);
		// Only status 1 gets the mark; any other value shows the bare name.
		view.setText(video.getVideoName() + (video.getDownloadStatus() == 1 ? "（已下载）" : ""));
		view.setTextColor(Color.WHITE);
		view.setPadding(24, 20, 24, 20);
		return view;
	}
}
