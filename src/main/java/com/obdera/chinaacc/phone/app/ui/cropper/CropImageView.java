/*
 * Keeps the bitmap it is given and computes one crop rectangle from the bitmap's size. That
 * rectangle is the whole picture, or, with a fixed ratio, the largest centred rectangle of that
 * ratio. onDraw maps it through the image matrix onto the screen to draw the border and thirds.
 * getCroppedImage cuts the same rectangle from the bitmap. Rotation replaces the bitmap, so the
 * window follows the rotated size.
 */
package com.obdera.chinaacc.phone.app.ui.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture with the crop window over it: the largest centred window of the aspect ratio
 * (when fixed), with guidelines when asked. getCroppedImage returns the picture inside it.
 */
public class CropImageView extends ImageView {

	/**
	 * Set only through setImageBitmap; rotateImage and getCroppedImage need it to be non-null.
	 */
	private Bitmap bitmap;
	private boolean fixedAspectRatio;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private int guidelines;
	private final Paint border = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(3);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		invalidate();
	}

	public void setAspectRatio(int x, int y) {
		aspectRatioX = x;
		aspectRatioY = y;
		invalidate();
	}

	/** 0 no guidelines, else the thirds are drawn in the window. */
	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
	}

	public void rotateImage(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Goes back through setImageBitmap, so the crop window is computed from the rotated width
		// and height.
		setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	/** The crop window in the picture's own pixels. */
	private RectF cropRect(int width, int height) {
		float w = width;
		float h = height;
		if (fixedAspectRatio) {
			float ratio = (float) aspectRatioX / aspectRatioY;
			// For a picture wider than the ratio, the height stays and the width narrows: 400x300
			// at 1:1 gives 300x300 with left edge 50.
			if (w / h > ratio) {
				w = h * ratio;
			} else {
				h = w / ratio;
			}
		}
		return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}

	public Bitmap getCroppedImage() {
		RectF rect = cropRect(bitmap.getWidth(), bitmap.getHeight());
		// The casts truncate the edges, and width and height are kept at least 1 for createBitmap.
		return Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, Math.max(1, (int) rect.width()),
				Math.max(1, (int) rect.height()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		RectF rect = cropRect(bitmap.getWidth(), bitmap.getHeight());
		// mapRect turns picture pixels into the scaled, centred view position. Padding is added
		// afterwards because the image matrix does not include it.
		getImageMatrix().mapRect(rect);
		rect.offset(getPaddingLeft(), getPaddingTop());
		canvas.drawRect(rect, border);
		if (guidelines != 0) {
			// i = 1 and 2 place the lines at one and two thirds across and down.
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(rect.left + rect.width() * i / 3, rect.top, rect.left + rect.width() * i / 3, rect.bottom, border);
				canvas.drawLine(rect.left, rect.top + rect.height() * i / 3, rect.right, rect.top + rect.height() * i / 3, border);
			}
		}
	}
}
