package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;

import com.obdera.chinaacc.phone.faq.ui.widget.ImageChooser;

/** Starts the camera or gallery the user chose on the ask screen; the result comes back there. */
class FaqAskChooseCallback implements ImageChooser.Callback {

	private final FaqAskLandscapeActivity activity;

	FaqAskChooseCallback(FaqAskLandscapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChoose(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}
}
