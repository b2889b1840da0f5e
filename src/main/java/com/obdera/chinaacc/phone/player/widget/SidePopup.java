/*
 * Builds a full-height vertical popup of text entries, padded down by the title height. Each entry
 * closes the popup and clicks a button already on the host activity's screen: the lecture list
 * button or the exercise button. The exercise entry stays hidden until showPointTimeEntry is
 * called. The context must be that Activity, because the constructor casts it and looks the
 * buttons up there.
 */
package com.obdera.chinaacc.phone.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * The side tool popup of the notes mode, below the title bar: the lecture list, and the exercises
 * once the lecture has point times.
 */
public class SidePopup extends PopupWindow {

	private final LinearLayout layout;
	private final TextView pointTimeEntry;

	public SidePopup(Context context, int titleHeight) {
		super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final Activity activity = (Activity) context;
		layout = (LinearLayout) getContentView();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, titleHeight, 0, 0);
		layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		layout.addView(entry(context, "课程列表", activity.findViewById(R.id.videolist_btn)));
		// Target buttons are looked up once, here, so they must already be in the activity's
		// layout when the popup is built.
		pointTimeEntry = entry(context, "随堂练习", activity.findViewById(R.id.exam_btn));
		pointTimeEntry.setVisibility(View.GONE);
		layout.addView(pointTimeEntry);
	}

	private TextView entry(Context context, String text, final View target) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setPadding(24, 24, 24, 24);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the popup is closed whatever the target's click handler
				// then opens.
				dismiss();
				target.performClick();
			}
		});
		return view;
	}

	public void showPointTimeEntry() {
		pointTimeEntry.setVisibility(View.VISIBLE);
	}
}
