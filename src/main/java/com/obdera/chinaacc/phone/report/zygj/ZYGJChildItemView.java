/*
 * A vertical row of three progress bars, each with a caption, inflated from a layout and filled
 * from fractional values. The first caption shows a whole-number percentage, and the other two
 * show "done/total" pairs with two decimals. Construct the view, then call setProgressValues,
 * which can be called again to refresh it.
 */
package com.obdera.chinaacc.phone.report.zygj;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ZYGJChildItemView extends LinearLayout {

	private ProgressBar firstProgress, secondProgress, thirdProgress;
	private TextView firstText, secondText, thirdText;
	private NumberFormat percentFormat;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ZYGJChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public ZYGJChildItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ZYGJChildItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// Zero fraction digits rounds the percentage to a whole number, so 0.456 formats as 46%,
		// placed in the style of the default locale.
		percentFormat = DecimalFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#f8f8f8"));
		// The layout's children are attached to this view, and the returned view is this one, so
		// the lookups below search its children.
		View view = View.inflate(getContext(), R.layout.item_child_zygj, this);
		firstProgress = (ProgressBar) view.findViewById(R.id.progress0);
		secondProgress = (ProgressBar) view.findViewById(R.id.progress1);
		thirdProgress = (ProgressBar) view.findViewById(R.id.progress2);
		firstText = (TextView) view.findViewById(R.id.tv0);
		secondText = (TextView) view.findViewById(R.id.tv1);
		thirdText = (TextView) view.findViewById(R.id.tv2);
	}

	/**
	 * 设置进度
	 */
	public void setProgressValues(float first, float second, float third, float secondDone, float secondTotal,
			float thirdDone, float thirdTotal) {
		// Fractions are scaled by 100 and truncated, so 0.456 gives progress 45 while the caption
		// above rounds to 46%.
		firstProgress.setProgress((int) (first * 100));
		firstText.setText(percentFormat.format(first));
		secondProgress.setProgress((int) (second * 100));
		// Formatting uses the default locale, so 3.5 and 10 give "3.50/10.00" where the decimal
		// mark is a dot.
		secondText.setText(String.format("%.2f", secondDone) + "/" + String.format("%.2f", secondTotal));
		thirdProgress.setProgress((int) (third * 100));
		thirdText.setText(String.format("%.2f", thirdDone) + "/" + String.format("%.2f", thirdTotal));
	}

}
