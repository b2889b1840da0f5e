package com.obdera.frame.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtil {

	/** Widens a view's touch area by the given pixels on each side (through its parent). */
	public static void expandTouchArea(final View view, final int left, final int top, final int right,
			final int bottom) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.left -= left;
				rect.top -= top;
				rect.right += right;
				rect.bottom += bottom;
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}

	/** The view the activity set as its content. */
	public static View getRootView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
