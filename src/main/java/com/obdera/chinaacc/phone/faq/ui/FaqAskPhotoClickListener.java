package com.obdera.chinaacc.phone.faq.ui;

import com.obdera.chinaacc.phone.faq.util.PhotoButtonHelper;

/** A tap on the ask screen's photo button: asks for the camera or the gallery. */
class FaqAskPhotoClickListener implements PhotoButtonHelper.OnPhotoClickListener {

	private final FaqAskLandscapeActivity activity;

	FaqAskPhotoClickListener(FaqAskLandscapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPhotoClick(boolean hasPhoto) {
		activity.imageChooser.show(activity.chooseCallback);
	}
}
