package com.obdera.chinaacc.phone.exam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * The exam's pages, one at a time: a horizontal fling shows the next or the previous page while
 * scrolling is enabled (a self-score bar holds it off while its thumb is held).
 */
public class ViewFlow extends FrameLayout {

	public static boolean scrollEnabled = true;

	/** Told the page shown and its position after each switch. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int selection = -1;
	private View selectedView;
	private ViewSwitchListener listener;
	private final GestureDetector detector;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!scrollEnabled || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				setSelection(selection + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.listener = listener;
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		selection = -1;
		setSelection(position);
	}

	public View getSelectedView() {
		return selectedView;
	}

	/** Shows the page at the position (ignored outside the pages). */
	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount() || position == selection) {
			return;
		}
		selection = position;
		removeAllViews();
		selectedView = adapter.getView(position, null, this);
		addView(selectedView);
		if (listener != null) {
			listener.onSwitched(selectedView, position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
