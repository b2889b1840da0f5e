/*
 * A ListView whose isFocused() always returns true, whatever its actual focus state.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExamListView extends ListView{

	public ExamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ExamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean isFocused() {
		return true;
	}

}
