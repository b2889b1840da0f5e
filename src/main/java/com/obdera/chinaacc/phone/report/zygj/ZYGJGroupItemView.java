/*
 * A white group header row with 12 dp padding that shows a title and an indicator image. The
 * expanded flag remembers which of two drawables is shown, so expand and collapse only swap the
 * image when the state actually changes. The flag starts false, and the layout decides the first
 * image.
 */
package com.obdera.chinaacc.phone.report.zygj;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class ZYGJGroupItemView extends RelativeLayout {

	private TextView titleText;
	private ImageView indicatorImage;
	/**
	 * Starts false, so the first expand() call always swaps the image.
	 */
	private boolean expanded;

	public ZYGJGroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public ZYGJGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ZYGJGroupItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setBackgroundColor(Color.WHITE);
		int padding = dipToPx(12);
		setPadding(padding, padding, padding, padding);
		View view = View.inflate(getContext(), R.layout.item_group_zygj, this);
		titleText = (TextView) view.findViewById(R.id.tv);
		indicatorImage = (ImageView) view.findViewById(R.id.indicator);
	}

	private int dipToPx(float dip) {
		// densityDpi over 160 is the scale factor: at 480 dpi it is 3.0, so 12 dp becomes 36 px.
		// The fraction is truncated.
		float dpi = getResources().getDisplayMetrics().densityDpi / 160f;
		return (int) (dip * dpi);
	}

	public void setText(CharSequence text) {
		titleText.setText(text);
	}

	/**
	 * Does nothing when already expanded, and collapse() behaves the same way in reverse.
	 */
	public void expand() {
		if (!expanded) {
			indicatorImage.setImageResource(R.drawable.course_icon_downq);
			expanded = true;
		}
	}

	public void collapse() {
		if (expanded) {
			indicatorImage.setImageResource(R.drawable.course_icon_moveq);
			expanded = false;
		}
	}
}
