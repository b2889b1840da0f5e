package com.obdera.chinaacc.phone.app.ui;

import android.view.ViewTreeObserver;

/**
 * Once the crop screen is laid out, the cropper is drawn again over its final size.
 */
class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final CropImageActivity activity;

	CropLayoutListener(CropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.cropButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		activity.cropImageView.invalidate();
	}
}
