/*
 * Draws one evenly spaced dot per point time down the view and turns a touch into the point time
 * of the slot under the finger. setPointTimes sets the list and redraws; a touch is reported only
 * when the finger lifts.
 */
package com.obdera.chinaacc.phone.player.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The point-time scrubber beside the player: a mark per point time (ms); touching the bar picks the
 * nearest point and tells the listener its position.
 */
public class SideBar extends View {

	public interface OnTouchChangedListener {
		void onTouchChanged(int position);
	}

	private List<Integer> pointTimes;
	private OnTouchChangedListener listener;
	private final Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(14, 133, 197));
	}

	public void setPointTimes(List<Integer> times) {
		pointTimes = times;
		invalidate();
	}

	public void setOnTouchChangedListener(OnTouchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pointTimes == null) {
			return;
		}
		for (int i = 0; i < pointTimes.size(); i++) {
			// Slot i of n spans height*i/n to height*(i+1)/n, and the dot sits at its middle: with
			// 4 times on a 400px bar the dots are at 50, 150, 250 and 350.
			float y = getHeight() * (i + 0.5f) / pointTimes.size();
			canvas.drawCircle(getWidth() / 2f, y, getWidth() / 4f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pointTimes == null || pointTimes.isEmpty() || listener == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Maps the lift point to the slot drawn there: y=260 on 400px with 4 times gives 2.6,
			// truncated to 2. The clamp holds a lift above or below the bar to the first or last
			// time, and max(height,1) avoids dividing by zero before layout.
			int i = (int) (event.getY() * pointTimes.size() / Math.max(getHeight(), 1));
			listener.onTouchChanged(pointTimes.get(Math.max(0, Math.min(pointTimes.size() - 1, i))));
		}
		// Returning true for the down event keeps the view receiving the rest of the gesture, so
		// the up event arrives here.
		return true;
	}
}
