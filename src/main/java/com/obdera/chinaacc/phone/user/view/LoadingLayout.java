package com.obdera.chinaacc.phone.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading layer: a spinning progress bar in the middle of a layer that covers the content
 * while it is shown.
 */
public class LoadingLayout extends FrameLayout {

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
