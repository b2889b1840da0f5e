package com.obdera.chinaacc.phone.faq.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The daily-practice cards side by side, the selected one in the middle; swiped sideways. */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
