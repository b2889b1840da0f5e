/*
 * Lets the user jump to a subject by name: the dialog lists the subjects in card order, so the
 * picked index is also the card position.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** A tap on the title (the subject's name): pick another subject from a list. */
class TitleClickListener implements View.OnClickListener {

	private final DayTestMain activity;

	TitleClickListener(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no subjects there is nothing to pick, so no dialog opens.
		if (activity.indicatorItems.isEmpty()) {
			return;
		}
		String[] names = new String[activity.indicatorItems.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = activity.indicatorItems.get(i).getName();
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.selectedPosition = which;
				// The cover flow is rebuilt at the picked card for the day already chosen.
				activity.setupCoverFlow(activity.indicatorItems, activity.selectedDay, which);
			}
		}).show();
	}
}
