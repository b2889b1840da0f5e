/*
 * Inflates the home layout and keeps references to its title bar, title text, right button and
 * content area. Callers then change the title, the button's text and click action, the bar's
 * visibility and the content. inject assigns every field, so it must run before any other method.
 */
package com.obdera.chinaacc.phone.course.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.user.view.UserViewInjecter;

/**
 * The home tab's frame: a title bar (title and right button; no back button inside the tab host)
 * over a content area the tab fills.
 */
public class TitleBarView implements UserViewInjecter {

	private View root;
	private View bar;
	private TextView titleText;
	private TextView rightButton;
	private FrameLayout contentLayout;

	@Override
	public View inject(Activity activity) {
		root = activity.getLayoutInflater().inflate(R.layout.home_main_layout, null);
		bar = root.findViewById(R.id.title_bar);
		titleText = (TextView) root.findViewById(R.id.titlebarTextView);
		rightButton = (TextView) root.findViewById(R.id.rightButton);
		root.findViewById(R.id.leftButton).setVisibility(View.GONE);
		contentLayout = (FrameLayout) root.findViewById(R.id.content_layout);
		return root;
	}

	public void setBarVisible(boolean visible) {
		bar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public FrameLayout getContentLayout() {
		return contentLayout;
	}

	public void setClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	/**
	 * Removes every view from the content area; the bar is untouched.
	 */
	public void clearContent() {
		contentLayout.removeAllViews();
	}

	public void setContent(View view) {
		// A view still attached elsewhere is detached first, because addView rejects a child that
		// already has a parent; that parent is cast to FrameLayout, so it must be one.
		if (view.getParent() != null) {
			((FrameLayout) view.getParent()).removeView(view);
		}
		contentLayout.addView(view);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setTitle(int titleRes) {
		titleText.setText(titleRes);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}
}
