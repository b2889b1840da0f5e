package com.obdera.chinaacc.phone.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.user.entity.EventItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot events: name and time.
 */
public class EventListAdapter extends BaseAdapter {

	private final Context context;
	public List<EventItem> items;

	public EventListAdapter(Context context, List<EventItem> items) {
		this.context = context;
		this.items = new ArrayList<EventItem>(items);
	}

	/** Shows the new events: added after the listed ones when more, else in their place. */
	public void update(List<EventItem> events, boolean more) {
		if (!more) {
			items.clear();
		}
		items.addAll(events);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.events_item, parent, false);
		EventItem item = items.get(position);
		((TextView) view.findViewById(R.id.event_name)).setText(item.getActName());
		((TextView) view.findViewById(R.id.event_time)).setText(item.getTime());
		return view;
	}
}
