package com.obdera.webcast.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.webcast.R;

/**
 * The image chooser of the chat: camera (request 1, the thumbnail comes back in extra "data") or gallery
 * (request 2), started from the target fragment so that it gets the result.
 */
public class EvaluateDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.evaluate_dialog, container, false);
		view.findViewById(R.id.evaluate_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			}
		});
		view.findViewById(R.id.evaluate_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), 2);
			}
		});
		return view;
	}

	private void choose(Intent intent, int requestCode) {
		getTargetFragment().startActivityForResult(intent, requestCode);
		dismiss();
	}
}
