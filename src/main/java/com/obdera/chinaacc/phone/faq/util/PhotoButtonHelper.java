package com.obdera.chinaacc.phone.faq.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

/**
 * The photo button of the ask screen: shows the camera icon or the chosen photo's preview and
 * tells its listener when it is tapped.
 */
public class PhotoButtonHelper {

	/** Told of a tap on the photo button, and whether a photo is chosen already. */
	public interface OnPhotoClickListener {
		void onPhotoClick(boolean hasPhoto);
	}

	private final ImageButton button;
	private boolean hasPhoto;

	public PhotoButtonHelper(ImageButton button) {
		this.button = button;
	}

	public void setOnPhotoClickListener(final OnPhotoClickListener listener) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPhotoClick(hasPhoto);
			}
		});
	}

	public void setPhoto(Drawable drawable) {
		if (drawable != null) {
			button.setImageDrawable(drawable);
		}
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}
}
