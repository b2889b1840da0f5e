package com.obdera.chinaacc.phone.app.ui.clock.pages;

import android.content.Context;
import android.widget.CheckBox;

/**
 * One weekday row of the repeat page, "每周一" … "每周日", ticked when the alarm rings that day.
 */
public class RepeatDayItem extends CheckBox {

	public RepeatDayItem(Context context, String label, boolean checked) {
		super(context);
		setText(label);
		setChecked(checked);
	}

	public String getLabel() {
		return getText().toString();
	}
}
