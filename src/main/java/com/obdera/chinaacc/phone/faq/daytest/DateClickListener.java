package com.obdera.chinaacc.phone.faq.daytest;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A tap on the date: pick another day, today or earlier. The picked day comes back the way a
 * picker screen's result would (result 22122 with "selectedDay", yyyy-MM-dd).
 */
class DateClickListener implements View.OnClickListener {

	private final DayTestMain activity;

	DateClickListener(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Calendar today = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String selected = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
				activity.onActivityResult(0, 22122, new Intent().putExtra("selectedDay", selected));
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
		dialog.show();
	}
}
