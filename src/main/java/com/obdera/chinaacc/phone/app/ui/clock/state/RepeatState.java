package com.obdera.chinaacc.phone.app.ui.clock.state;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.app.ui.clock.pages.RepeatDayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The repeat page: the seven weekdays, ticked from the repeat text it was given in repeatText
 * ("每天" ticks all, "仅一次" none, "周一 周三" those days).
 */
public class RepeatState extends Fragment {

	private static final String[] DAYS = { "一", "二", "三", "四", "五", "六", "日" };
	public String repeatText;
	private final List<RepeatDayItem> items = new ArrayList<RepeatDayItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		items.clear();
		String repeat = repeatText == null ? "" : repeatText;
		for (String day : DAYS) {
			RepeatDayItem item = new RepeatDayItem(getActivity(), "每周" + day,
					repeat.equals("每天") || repeat.contains("周" + day));
			items.add(item);
			list.addView(item);
		}
		return list;
	}

	/** The ticked days, Monday first; null when none is ticked (the alarm rings once). */
	public List<RepeatDayItem> loadDays() {
		List<RepeatDayItem> days = new ArrayList<RepeatDayItem>();
		for (RepeatDayItem item : items) {
			if (item.isChecked()) {
				days.add(item);
			}
		}
		return days.isEmpty() ? null : days;
	}
}
