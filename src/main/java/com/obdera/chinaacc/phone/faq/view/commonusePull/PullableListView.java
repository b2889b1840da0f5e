package com.obdera.chinaacc.phone.faq.view.commonusePull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of a PullToRefreshLayout: says whether it is at its top or its end. */
public class PullableListView extends ListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0));
	}

	public boolean canPullUp() {
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight()));
	}
}
