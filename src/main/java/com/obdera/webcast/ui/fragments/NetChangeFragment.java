/*
 * Builds one button for each stream line in the list held by DataStore, plus a close button.
 * Choosing a line writes its server into the shared AppConfig.streamServer, removes this panel and
 * asks the screen to refresh the room.
 */
package com.obdera.webcast.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdera.webcast.R;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.vo.FmsConfig;

/**
 * The stream line chooser: one button per FMS line; the chosen server becomes the stream server.
 */
public class NetChangeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.net_change, container, false);
		LinearLayout lines = (LinearLayout) view.findViewById(R.id.net_lines);
		// When no list is loaded, only the close button is usable. getFmsConfigs is called twice
		// here and must return the same list both times.
		if (DataStore.<FmsConfig>getFmsConfigs() != null) {
			for (final FmsConfig config : DataStore.<FmsConfig>getFmsConfigs()) {
				// Buttons are added in list order and labelled with the line's name attribute.
				Button line = new Button(getActivity());
				line.setText(config.name);
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The server is written to shared state first, so that onRoomRefresh reads
						// the newly chosen line.
						AppConfig.streamServer = config.server;
						ClassroomScreen scene = (ClassroomScreen) getActivity();
						// The panel is removed before the refresh, so the refresh runs without it
						// on screen.
						scene.removeNetChangeFragment();
						scene.onRoomRefresh();
					}
				});
				lines.addView(line);
			}
		}
		view.findViewById(R.id.net_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).removeNetChangeFragment();
			}
		});
		return view;
	}
}
