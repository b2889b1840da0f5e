/*
 * Shows a short toast built from code: a dark, slightly see-through bar with an icon on the left
 * and white text. The setters return the same object so they can be chained before show.
 */
package com.obdera.chinaacc.phone.user.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short message shown as an icon beside its text.
 */
public class MessageToast {

	private final Toast toast;
	private final ImageView iconView;
	private final TextView textView;

	public MessageToast(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in pixels, as setPadding takes it, so the bar looks smaller on dense screens.
		layout.setPadding(24, 16, 24, 16);
		// An alpha of 220 out of 255 lets a little of the screen show through the dark grey.
		layout.setBackgroundColor(Color.argb(220, 51, 51, 51));
		iconView = new ImageView(context);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		// Left padding only, to keep the text apart from the icon.
		textView.setPadding(16, 0, 0, 0);
		layout.addView(iconView);
		layout.addView(textView);
		toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

	public MessageToast setIcon(int resId) {
		iconView.setImageResource(resId);
		return this;
	}

	public MessageToast setText(int resId) {
		textView.setText(resId);
		return this;
	}

	public void show() {
		toast.show();
	}

	/** Shows the text alone. */
	public static void show(Context context, String text) {
		MessageToast message = new MessageToast(context);
		// The text is set directly and no icon image is set, so the icon view stays empty.
		message.textView.setText(text);
		message.show();
	}
}
