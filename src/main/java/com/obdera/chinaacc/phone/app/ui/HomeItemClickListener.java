package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.faq.daytest.DayTestMain;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.user.ui.InformationActivity;

/**
 * Opens the screen a home menu item names: daily practice, exam news, FAQ, trial lessons, course
 * selection. The nearby-people item (position 3) has no screen and does nothing.
 */
class HomeItemClickListener implements AdapterView.OnItemClickListener {

	private static final Class<?>[] SCREENS = { DayTestMain.class, InformationActivity.class, FaqMainActivity.class, null,
			AuditionActivity.class, MajorActivity.class };
	private final Activity activity;

	HomeItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (SCREENS[position] != null) {
			activity.startActivity(new Intent(activity, SCREENS[position]));
		}
	}
}
