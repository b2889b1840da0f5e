package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving water wave along the bottom of the view: each frame shifts the sine wave a little.
 */
public class DynamicWave extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int offset;

	public DynamicWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(90, 255, 255, 255));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		for (int x = 0; x < getWidth(); x++) {
			float y = (float) (height / 2 + height / 6 * Math.sin(2 * Math.PI * (x + offset) / Math.max(1, getWidth())));
			canvas.drawLine(x, y, x, height, paint);
		}
		offset = (offset + 8) % Math.max(1, getWidth());
		postInvalidateDelayed(50);
	}
}
