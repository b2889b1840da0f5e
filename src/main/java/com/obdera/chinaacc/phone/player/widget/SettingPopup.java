package com.obdera.chinaacc.phone.player.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.chinaacc.phone.R;

/**
 * The player's setting popup: the theme colours of the lecture notes; a pick is marked and told to
 * the listener.
 */
public class SettingPopup extends PopupWindow {

	public SettingPopup(Context context, final View.OnClickListener listener) {
		super(View.inflate(context, R.layout.player_setting_popup, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int id : new int[] { R.id.video_backDefault, R.id.video_backSecond, R.id.video_backThrid, R.id.video_backFourth }) {
			findView(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					v.setBackgroundResource(R.drawable.player_color_selected);
				}
			});
		}
	}

	public View findView(int id) {
		return getContentView().findViewById(id);
	}
}
