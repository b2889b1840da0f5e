/*
 * Lists four speeds, from 1.0X to 1.8X, in a vertical popup. A tap stores the chosen speed under
 * "play_speed" in the app preferences and then calls the listener with the tapped view.
 */
package com.obdera.chinaacc.phone.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * The playback speeds (for the speed plugin's player): a pick is stored and told to the listener.
 */
public class SpeedPopup extends PopupWindow {

	public SpeedPopup(Context context, final View.OnClickListener listener) {
		super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = (LinearLayout) getContentView();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		// Each anonymous listener captures its own final speed from the loop, so the stored value
		// is the bare number without the "X" that is shown.
		for (final String speed : new String[] { "1.0", "1.2", "1.5", "1.8" }) {
			TextView view = new TextView(context);
			view.setText(speed + "X");
			view.setTextColor(Color.WHITE);
			view.setPadding(24, 16, 24, 16);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value is written before the listener runs, so a listener that reads
					// "play_speed" already sees the new speed.
					AppPreferences.getInstance().putString("play_speed", speed);
					listener.onClick(v);
				}
			});
			layout.addView(view);
		}
	}
}
