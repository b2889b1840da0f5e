/*
 * Feeds an expandable list from a list of report items: each item is both a group, showing the
 * chapter name, and that group's single child, showing the progress and score figures. setItems
 * replaces the list and notifies the view. A recycled view is reused when it has the right type;
 * otherwise a new one is made.
 */
package com.obdera.chinaacc.phone.report.zygj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The report's chapters: a group row per chapter, one child row with its three progress bars.
 */
public class ZYGJAdapter extends BaseExpandableListAdapter {

	private final ZYGJReportActivity activity;
	/**
	 * Starts empty rather than null so the counts work before the first setItems; setItems keeps
	 * the list it is given, so it must not be passed null.
	 */
	private List<ReportItem> items = new ArrayList<ReportItem>();

	public ZYGJAdapter(ZYGJReportActivity activity) {
		this.activity = activity;
	}

	public void setItems(List<ReportItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every chapter has one child row, its detail panel, which is why getChild returns the
		// same item as getGroup.
		return 1;
	}

	@Override
	public ReportItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public ReportItem getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The chapter id serves as the group id, but hasStableIds reports false, so the list does
		// not rely on these ids across data changes.
		return items.get(groupPosition).smallListId;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The instanceof check also covers a null convertView, so the first call builds a new row.
		ZYGJGroupItemView view = convertView instanceof ZYGJGroupItemView ? (ZYGJGroupItemView) convertView
				: new ZYGJGroupItemView(activity);
		view.setText(getGroup(groupPosition).smallListName);
		// The row's expanded or collapsed look is set from the list's flag on every bind, because
		// a reused row may still carry another group's state.
		if (isExpanded) {
			view.expand();
		} else {
			view.collapse();
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ZYGJChildItemView view = convertView instanceof ZYGJChildItemView ? (ZYGJChildItemView) convertView
				: new ZYGJChildItemView(activity);
		ReportItem item = getChild(groupPosition, childPosition);
		view.setProgressValues(item.learnProgress, item.learnScoreRate, item.chapterScoreRate, item.learnSelfScore,
				item.learnScore, item.chapterSelfScore, item.chapterScore);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
