/*
 * Keeps the activity's selected position, title and fetched question in step with the card in the
 * middle of the cover flow.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.faq.indicator.IndicatorItem;

import java.util.List;

/** A card moved to the middle: its subject becomes the title and its question is fetched. */
class CoverFlowSelectListener implements AdapterView.OnItemSelectedListener {

	private final DayTestMain activity;
	private final List<IndicatorItem> items;

	CoverFlowSelectListener(DayTestMain activity, List<IndicatorItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting the position already held does nothing, so a repeated event for the same card
		// does not fetch its question again.
		if (position != activity.selectedPosition) {
			activity.selectedPosition = position;
			activity.titleText.setText(items.get(position).getName());
			activity.loadDayTest(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
