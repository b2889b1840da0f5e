/*
 * Draws the image as usual and then, while pointVisible is set, a red dot on top of it;
 * setPointVisible redraws at once.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a red point in its top right corner while there is something unread.
 */
public class RedPointImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean pointVisible = false;

	public RedPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setPointVisible(boolean visible) {
		pointVisible = visible;
		invalidate();
	}

	public boolean isPointVisible() {
		return pointVisible;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointVisible) {
			// The radius is an eighth of the width, and the center sits one radius in from the top
			// and right edges, so the dot touches both; width 64 gives radius 8 at (56, 8).
			float radius = getWidth() / 8f;
			canvas.drawCircle(getWidth() - radius, radius, radius, paint);
		}
	}
}
