/*
 * Passes count, items, ids and row views through to the wrapped adapter, and forwards its change
 * notices so the list redraws through this wrapper. A row fades in over 300 ms only after
 * setAbsListView has supplied a list, and only when its position is past the highest position
 * faded so far.
 */
package com.obdera.chinaacc.phone.faq.view.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps a list adapter and fades in each row the first time it is shown in its list.
 */
public class ListAnimationAdapter extends BaseAdapter {

	private final BaseAdapter adapter;
	private AbsListView listView;
	/**
	 * Highest position already faded; starting at -1 lets position 0 fade first.
	 */
	private int lastAnimated = -1;

	public ListAnimationAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public void setAbsListView(AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		if (listView != null && position > lastAnimated) {
			lastAnimated = position;
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(300);
			view.startAnimation(fade);
		}
		return view;
	}
}
