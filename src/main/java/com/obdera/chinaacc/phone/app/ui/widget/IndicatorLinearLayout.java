/*
 * Builds one equal-width title for each adapter page and keeps the selected one marked. A tap on a
 * title moves the pager, and each page change on the pager calls mark.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * The tab strip over a ViewPager: one title per page, the current one marked; a title opens its page.
 */
public class IndicatorLinearLayout extends LinearLayout {

	private ViewPager pager;

	public IndicatorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		removeAllViews();
		// The pager's adapter must be set before this call; its count fixes how many tabs there
		// are.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			// Copied to a final local so that each tab's listener keeps its own index.
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// This replaces whatever single page listener the pager had before.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(position);
			}
		});
		mark(pager.getCurrentItem());
	}

	/**
	 * With three tabs and current 1, tab 1 gets the selected state and color, and tabs 0 and 2 get
	 * the normal ones.
	 */
	private void mark(int current) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == current);
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(
					i == current ? R.color.tab_selected : R.color.tab_normal));
		}
	}
}
