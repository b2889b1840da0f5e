/*
 * Loads the image at argument "imagePath" into a single ImageView through the shared ImageLoader.
 * A tap asks the host ClassroomScreen to remove this fragment.
 */
package com.obdera.webcast.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.webcast.R;
import com.obdera.webcast.ui.activity.ClassroomScreen;

/**
 * A chat image at full size (argument "imagePath"); a tap closes it.
 */
public class ImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView view = (ImageView) inflater.inflate(R.layout.chat_image_view, container, false);
		// Arguments must be set before the fragment is shown. The loader fetches the image
		// asynchronously, so the view appears before the picture does.
		ImageLoader.getInstance().displayImage(getArguments().getString("imagePath"), view);
		// The host activity must implement ClassroomScreen, or the cast in the listener fails when
		// the view is tapped.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).removeImageFragment();
			}
		});
		return view;
	}
}
