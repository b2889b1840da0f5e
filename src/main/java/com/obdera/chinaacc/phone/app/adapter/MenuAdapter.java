/*
 * Binds MenuItem entries to rows of home_menu_item, setting the icon and name views by id on each
 * bind.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.MenuItem;

import java.util.ArrayList;

/** The home menu's rows: each item's icon and name. */
public class MenuAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The caller's list, not a copy; later changes show once notifyDataSetChanged is called.
	 */
	private final ArrayList<MenuItem> items;

	public MenuAdapter(Context context, ArrayList<MenuItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one; the layout must contain home_menu_icon and
		// home_menu_name, or the lookups below return null.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.home_menu_item, parent, false);
		((ImageView) row.findViewById(R.id.home_menu_icon)).setImageResource(items.get(position).getIconRes());
		((TextView) row.findViewById(R.id.home_menu_name)).setText(items.get(position).getName());
		return row;
	}
}
