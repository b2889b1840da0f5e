package com.obdera.chinaacc.phone.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * The view a screen shows while its content loads: a spinning bar and "正在加载…". Hidden until show().
 */
public class LoadingLayout extends LinearLayout {

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.loading_text);
		addView(text);
		setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void startLoading() {
		show();
	}

	public void stopLoading() {
		hide();
	}
}
