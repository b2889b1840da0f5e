/*
 * Shows a single text view with the live state and, except in picture-in-picture mode, the stream
 * address on a second line. The live flag is kept in the fragment, so onLiveStarted or
 * onLiveStopped can be called before the view exists. The saved state then shows once onCreateView
 * runs.
 */
package com.obdera.webcast.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.webcast.R;

/**
 * The live stream's panel: a plain view that shows the stream address and the live state, with the
 * members MainScene calls.
 */
public class PlayerFragment extends Fragment {

	/** Guards adding and removing players. */
	public static final Object LOCK = new Object();

	private final String streamPath;
	/**
	 * When true, the text shows only the live state, without the stream path.
	 */
	private final boolean pip;
	private TextView stateView;
	/**
	 * Starts as live, so a new panel shows the live-on text until onLiveStopped is called.
	 */
	private boolean live = true;

	public PlayerFragment(String streamPath, boolean pip) {
		this.streamPath = streamPath;
		this.pip = pip;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stateView = (TextView) inflater.inflate(R.layout.player_view, container, false);
		showState();
		return stateView;
	}

	private void showState() {
		// stateView is null before onCreateView. The flag is still saved, and showState runs again
		// when the view is created.
		if (stateView != null) {
			stateView.setText(getString(live ? R.string.classroom_live_on : R.string.classroom_live_stopped)
					+ (pip ? "" : "\n" + streamPath));
		}
	}

	public void onLiveStopped() {
		live = false;
		showState();
	}

	public void onLiveStarted() {
		live = true;
		showState();
	}

	public void pausePlayback() {
	}

	public void resumePlayback() {
	}

	public void refreshUsers() {
	}

	public void release() {
	}
}
