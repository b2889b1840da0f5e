/*
 * Decodes a raw resource with ImageDecoder and starts it when the result is animated. If decoding
 * throws, the view loads the resource the ordinary way instead.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.ImageDecoder;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that plays a GIF from a raw resource.
 */
public class GifView extends ImageView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int rawId) {
		try {
			Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), rawId));
			setImageDrawable(gif);
			// An AnimatedImageDrawable stays on its first frame until started; a still image needs
			// no start.
			if (gif instanceof AnimatedImageDrawable) {
				((AnimatedImageDrawable) gif).start();
			}
		} catch (Exception e) {
			setImageResource(rawId);
		}
	}
}
