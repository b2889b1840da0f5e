package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tabbed screen: one fragment per tab, titled.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final List<TabItem> tabs = new ArrayList<TabItem>();

	public TabPagerAdapter(Context context, FragmentManager manager) {
		super(manager);
	}

	public void addTab(TabItem tab) {
		tabs.add(tab);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).fragment;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).title;
	}

	/** A tab: its title, its fragment and the fragment's arguments (none when empty). */
	public static class TabItem {
		final String title;
		final Fragment fragment;

		public TabItem(String title, Fragment fragment, Bundle args) {
			this.title = title;
			this.fragment = fragment;
			if (!args.isEmpty()) {
				fragment.setArguments(args);
			}
		}
	}
}
