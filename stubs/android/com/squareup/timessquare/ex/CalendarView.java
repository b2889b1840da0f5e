package com.squareup.timessquare.ex;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Stand-in for the check-in calendar of a times-square fork (package com.squareup.timessquare.ex),
 * which no registry serves: the last days up to today in week rows (Sunday first), each day a
 * cell tagged with its date "yyyy-MM-dd". Signed days are marked (selected, coloured); a tap on a
 * day tells the listener its date.
 */
public class CalendarView extends LinearLayout {

	/** Hears the day tapped. */
	public interface OnDateSelectedListener {
		void onDateSelected(String date);
	}

	private OnDateSelectedListener listener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Shows the count days that end today. */
	public void setCount(int count) {
		removeAllViews();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1 - count);
		LinearLayout week = newWeek();
		for (int blank = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY; blank > 0; blank--) {
			week.addView(new TextView(getContext()), cellParams());
		}
		for (int i = 0; i < count; i++) {
			if (week.getChildCount() == 7) {
				week = newWeek();
			}
			final String date = format.format(day.getTime());
			TextView cell = new TextView(getContext());
			cell.setTag(date);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDateSelected(date);
					}
				}
			});
			week.addView(cell, cellParams());
			day.add(Calendar.DATE, 1);
		}
	}

	private LinearLayout newWeek() {
		LinearLayout week = new LinearLayout(getContext());
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return week;
	}

	private static LayoutParams cellParams() {
		return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	}

	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** Marks the days given ("yyyy-MM-dd") as signed. */
	public void setSignedDates(Collection<String> dates) {
		for (String date : dates) {
			View cell = findViewWithTag(date);
			if (cell != null) {
				cell.setSelected(true);
				cell.setBackgroundColor(Color.rgb(255, 152, 0));
			}
		}
	}
}
