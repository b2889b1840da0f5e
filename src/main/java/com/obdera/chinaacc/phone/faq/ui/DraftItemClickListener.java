package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obdera.chinaacc.phone.faq.bean.Question;

/**
 * A tapped draft: in edit mode it is ticked or unticked; otherwise it opens in the ask screen to be
 * sent (a sent draft is deleted there).
 */
class DraftItemClickListener implements AdapterView.OnItemClickListener {

	private final DraftActivity activity;

	DraftItemClickListener(DraftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.selectedFlags != null) {
			if (position < activity.selectedFlags.length) {
				activity.selectedFlags[position][0] = 1 - activity.selectedFlags[position][0];
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
			return;
		}
		Question draft = activity.drafts.get(position);
		Intent intent = new Intent(activity, FaqAskLandscapeActivity.class);
		intent.putExtra("cName", draft.getCourseName());
		intent.putExtra("siteCourseID", draft.getSiteCourseId());
		intent.putExtra("QNo", draft.getQNo());
		intent.putExtra("content", draft.getContent());
		intent.putExtra("draftId", draft.getId());
		activity.startActivityForResult(intent, 1);
	}
}
