/*
 * Builds a tab strip and a pager from parallel lists: tab i is labelled from item i and turns the
 * pager to fragment i. Both lists are expected in the same order; the tab count follows the items
 * and the page count follows the fragments. A page change listener recolors the tabs so that only
 * the current page's tab has the highlight color.
 */
package com.obdera.chinaacc.phone.faq.indicator;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

import java.util.List;

/**
 * Tabs over a pager of fragments, one tab per item: a tap on a tab or a swipe turns the page, and
 * the current page's tab is marked.
 */
public class IndicatorView {

	private final View view;
	private final LinearLayout tabs;

	public IndicatorView(Activity activity, final List<Fragment> fragments, List<IndicatorItem> items) {
		// Inflated with no parent; the caller places the result of getView in its own layout.
		view = activity.getLayoutInflater().inflate(R.layout.indicator_view, null);
		tabs = (LinearLayout) view.findViewById(R.id.indicator_tabs);
		final ViewPager pager = (ViewPager) view.findViewById(R.id.indicator_pager);
		for (int i = 0; i < items.size(); i++) {
			TextView tab = new TextView(activity);
			tab.setText(items.get(i).getName());
			tab.setPadding(24, 0, 24, 0);
			tab.setGravity(android.view.Gravity.CENTER);
			// The loop index is copied into a final local because the anonymous listener can only
			// capture final variables.
			final int page = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		pager.setAdapter(new FragmentPages(activity.getFragmentManager(), fragments));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// Setting the adapter fires no page-selected event for the first page, so its tab is
		// marked here.
		markTab(0);
	}

	private void markTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(view.getResources().getColor(
					i == position ? R.color.message_answer : R.color.message_text));
		}
	}

	public View getView() {
		return view;
	}

	/** The pages: each fragment is added to the pager when it is first shown. */
	private static class FragmentPages extends PagerAdapter {
		private final FragmentManager manager;
		private final List<Fragment> fragments;

		FragmentPages(FragmentManager manager, List<Fragment> fragments) {
			this.manager = manager;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				// The add is committed at once, so the fragment's view exists by the time the
				// pager calls isViewFromObject; a fragment that is already added is returned as it
				// is.
				manager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
			}
			return fragment;
		}

		/**
		 * Pages are never removed, so each fragment stays added once it has been shown.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}
}
