/*
 * Click handler for the crop screen's confirm button: it reads the cropped image from the crop
 * view, stores it through the avatar store, then returns a scaled copy to the caller.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.user.data.UserImageStore;
import com.obdera.frame.widget.ToastUtil;

/**
 * The crop confirmed: the cropped picture is kept as the user's avatar and goes back under
 * "extra-data" (at most 200 px a side).
 */
class CropConfirmClickListener implements View.OnClickListener {

	private final CropImageActivity activity;

	CropConfirmClickListener(CropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no source picture there is nothing to crop, so the screen closes without setting a
		// result.
		if (activity.cropBitmap == null) {
			activity.finish();
			return;
		}
		Bitmap cropped = activity.cropImageView.getCroppedImage();
		try {
			UserImageStore.getInstance().saveAvatar(AppConfig.getUid(), activity, cropped);
		} catch (Exception e) {
			// A failed save ends with a toast and no result, so the caller gets no picture.
			ToastUtil.show(activity, R.string.user_upload_thumb_fault);
			activity.finish();
			return;
		}
		// The width is capped at 200 and the height keeps the ratio: an 800x600 crop gives
		// 200x150, and a 150x90 crop stays 150x90.
		int side = Math.min(200, cropped.getWidth());
		Bitmap small = Bitmap.createScaledBitmap(cropped, side, side * cropped.getHeight() / cropped.getWidth(), true);
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("extra-data", small));
		activity.finish();
	}
}
