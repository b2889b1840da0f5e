/*
 * Plays the clip at argument "videoPath" in a VideoView as soon as the view is created. A tap asks
 * the host ClassroomScreen to remove this fragment, and stopVideo can be called from outside to
 * halt playback.
 */
package com.obdera.webcast.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.obdera.webcast.R;
import com.obdera.webcast.ui.activity.ClassroomScreen;

/**
 * Plays a chat video clip (argument "videoPath"); a tap closes it.
 */
public class VideoFragment extends Fragment {

	private VideoView videoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		videoView = (VideoView) inflater.inflate(R.layout.chat_video_view, container, false);
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).removeVideoFragment();
			}
		});
		// This must come after videoView is assigned, because setVideoPath uses that field.
		setVideoPath(getArguments().getString("videoPath"));
		return videoView;
	}

	/**
	 * Can also be called later to switch clips, but only after onCreateView, since videoView is
	 * null before that.
	 */
	public void setVideoPath(String path) {
		videoView.setVideoURI(Uri.parse(path));
		videoView.start();
	}

	public void stopVideo() {
		// The guard makes stopVideo harmless when the view was never created.
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
