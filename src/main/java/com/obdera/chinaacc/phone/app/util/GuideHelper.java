/*
 * Shows a one-time help overlay over the whole window. Unless the preference flag under the key is
 * already true, a dimmed layer holding the image is added to the decor view. A tap on the layer
 * removes it and sets the flag, so later calls return at once.
 */
package com.obdera.chinaacc.phone.app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * A help layer shown over a screen the first time it opens; a tap closes it for good.
 */
public class GuideHelper {

	public static void showGuide(Activity activity, int imageRes, final String key, int topDp) {
		if (AppPreferences.getInstance().getBoolean(key, false)) {
			return;
		}
		// The cast expects the decor view to be a FrameLayout; a child added to it is drawn above
		// the activity's content.
		final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		final FrameLayout layer = new FrameLayout(activity);
		// ARGB colour: alpha 0x99 over black, so the screen stays visible through the layer.
		layer.setBackgroundColor(0x99000000);
		ImageView image = new ImageView(activity);
		image.setImageResource(imageRes);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Converts dp to pixels: topDp 20 at density 3.0 gives a 60 px top margin.
		params.topMargin = (int) (topDp * activity.getResources().getDisplayMetrics().density);
		layer.addView(image, params);
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written only on tap, so a screen left without tapping shows the
				// guide again next time.
				decor.removeView(layer);
				AppPreferences.getInstance().putBoolean(key, true);
			}
		});
		decor.addView(layer);
	}
}
