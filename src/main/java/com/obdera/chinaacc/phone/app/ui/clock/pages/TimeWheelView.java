/*
 * Draws five rows of adapter text, centred, with the middle row black and the others grey, and
 * turns vertical drags into whole-item steps through setCurrentItem. When cyclic, indexes wrap
 * modulo the item count, both when moving and when drawing. Otherwise they clamp at the ends, and
 * rows past the ends stay blank. Listeners are called on every finger lift or cancel, even when
 * the item did not change. An adapter must be set before setCurrentItem or a drag.
 */
package com.obdera.chinaacc.phone.app.ui.clock.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.clock.adapter.NumberWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel: the current item in the middle between its neighbours. Dragging up or
 * down moves it one item per row height; when the finger lifts the scroll listeners are told.
 */
public class TimeWheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<WheelScrollListener> listeners = new ArrayList<WheelScrollListener>();
	private NumberWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private float lastY;

	public TimeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The background: 1 for the left (hour) wheel, 2 for the right (minute) wheel. */
	public void setBackgroundStyle(int style) {
		setBackgroundResource(style == 1 ? R.drawable.clock_wheel_left : R.drawable.clock_wheel_right);
	}

	public void setAdapter(NumberWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollListener(WheelScrollListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo also maps negatives: with 60 items, -1 becomes 59 and 61 becomes
			// 1.
			index = (index % count + count) % count;
		}
		// Clamping keeps a non-cyclic wheel within 0..count-1.
		currentItem = Math.max(0, Math.min(count - 1, index));
		invalidate();
	}

	private float itemHeight() {
		// At least 1, so a view not yet laid out (height 0) does not divide by zero.
		return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up (y falling) moves to later items. The cast truncates toward zero, so a
			// partial row waits for more movement.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				// Only the rows used are taken off lastY, so the rest of the distance carries
				// over: with 40px rows, a 100px drag steps 2 and keeps 20px.
				lastY -= steps * itemHeight();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (WheelScrollListener listener : listeners) {
				listener.onScrollingFinished(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		paint.setTextSize(h * 0.6f);
		int count = adapter.getItemsCount();
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			// Row 2 of 0..4 holds the current item; rows 0 and 1 show the two items before it.
			int index = currentItem + row - VISIBLE_ITEMS / 2;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(row == VISIBLE_ITEMS / 2 ? Color.BLACK : Color.GRAY);
			// Text is 0.6 of the row height, with its baseline at 0.75 of the row.
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, h * row + h * 0.75f, paint);
		}
	}
}
