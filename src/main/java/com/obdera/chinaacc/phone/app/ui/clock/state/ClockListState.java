/*
 * The list is built from ClockStore.getAll on creation and on each refresh, and bindRow ties each
 * row to its record. Switch and delete clicks take the same three steps: cancel the pending
 * broadcasts, write the change to the store, then start PersonalClockService and reload the list.
 * A row click passes the alarm's time as clockPosition to PersonalClockSettingActivity, started
 * for a result from the host activity.
 */
package com.obdera.chinaacc.phone.app.ui.clock.state;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.clock.PersonalClockService;
import com.obdera.chinaacc.phone.app.ui.clock.PersonalClockSettingActivity;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockRecord;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockStore;

/**
 * The alarm list: each stored alarm with its time, name and repeat, a switch and a delete button.
 * A click opens the alarm in the setting page. Switching or deleting cancels the scheduled
 * alarms and lets PersonalClockService schedule the stored ones that are on again.
 */
public class ClockListState extends Fragment {

	/**
	 * Null until onCreateView runs, which is why refresh checks it.
	 */
	private ArrayAdapter<ClockRecord> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_clock_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.clock_list);
		list.setEmptyView(view.findViewById(R.id.clock_empty));
		adapter = new ArrayAdapter<ClockRecord>(getActivity(), 0) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Reuses a recycled row when there is one. bindRow sets new listeners each time,
				// so a reused row acts on its current record.
				return bindRow(getItem(position), row != null ? row
						: LayoutInflater.from(getContext()).inflate(R.layout.personal_clock_item, parent, false));
			}
		};
		list.setAdapter(adapter);
		refresh();
		return view;
	}

	/** Lists the stored alarms again. */
	public void refresh() {
		if (adapter != null) {
			adapter.clear();
			adapter.addAll(ClockStore.getAll());
		}
	}

	private View bindRow(final ClockRecord record, View row) {
		((TextView) row.findViewById(R.id.clock_item_time)).setText(record.getTime());
		((TextView) row.findViewById(R.id.clock_item_info)).setText(record.getName() + "  " + record.getRepeat());
		final CheckBox onOff = (CheckBox) row.findViewById(R.id.clock_item_switch);
		// Only "1" counts as on; any other status, or null, shows unchecked.
		onOff.setChecked("1".equals(record.isEnabled()));
		onOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling runs before the store changes, so it counts the alarms as they were.
				// Deleting one of three alarms still cancels request codes 0, 1 and 2.
				cancelAlarms();
				// A CheckBox has already toggled itself when the click arrives, so isChecked gives
				// the new state.
				ClockStore.setStatus(onOff.isChecked() ? "1" : "0", record.getTime());
				reschedule();
			}
		});
		row.findViewById(R.id.clock_item_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAlarms();
				ClockStore.delete(record.getTime());
				reschedule();
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PersonalClockSettingActivity.class);
				intent.putExtra("clockPosition", record.getTime());
				getActivity().startActivityForResult(intent, 0);
			}
		});
		return row;
	}

	// PersonalClockService schedules alarm i of the list under request code i
	private void cancelAlarms() {
		Context app = getActivity().getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < ClockStore.getAll().size(); i++) {
			Intent intent = new Intent(PersonalClockService.ACTION_ALARM).setPackage(app.getPackageName());
			// FLAG_NO_CREATE returns null when no matching broadcast is pending, and that code is
			// skipped. The match uses the action, package and request code.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(app, i, intent,
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
				// Cancelling the PendingIntent too means later FLAG_NO_CREATE lookups no longer
				// find it.
				pendingIntent.cancel();
			}
		}
	}

	private void reschedule() {
		getActivity().startService(new Intent(getActivity(), PersonalClockService.class));
		// Reloads the rows right after starting the service, so the switch and the row list show
		// the stored state.
		refresh();
	}
}
