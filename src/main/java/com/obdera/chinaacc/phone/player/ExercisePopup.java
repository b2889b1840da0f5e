/*
 * Builds a vertical view in code, with a title, a running seconds line and a close button, and
 * keeps it hidden until show(). startTimer resets the count to 0 and posts a runnable on the view
 * that writes and increments the count every second. hide stops that runnable, hides the view and
 * detaches it from its parent. The close button only notifies the listener, with -1, and leaves
 * hiding to the caller.
 */
package com.obdera.chinaacc.phone.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The lecture's exercises over the player (opened from the exercise button or the end-of-lecture
 * popup): the time spent on them counts up; closing hands back -1 (play on where it was).
 */
public class ExercisePopup {

	public interface OnExerciseListener {
		void onClose(int seekSeconds);
	}

	private final LinearLayout view;
	private final TextView timeText;
	private OnExerciseListener listener;
	private int seconds;
	private final Runnable timer = new Runnable() {
		@Override
		public void run() {
			// Shows the value first and then increments it, so the first tick reads 0 seconds, the
			// next 1, and so on.
			timeText.setText("用时 " + seconds++ + " 秒");
			view.postDelayed(this, 1000);
		}
	};

	public ExercisePopup(Context context, int type, String cwareId, String videoId, int position, String uid) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setText("随堂练习：本讲相关知识点练习");
		timeText = new TextView(context);
		timeText.setTextColor(Color.DKGRAY);
		Button close = new Button(context);
		close.setText("返回听课");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose(-1);
				}
			}
		});
		view.addView(title);
		view.addView(timeText);
		view.addView(close);
		view.setVisibility(View.GONE);
	}

	public void setListener(OnExerciseListener listener) {
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	public void startTimer() {
		seconds = 0;
		view.post(timer);
	}

	public void hide() {
		// Removing the callback stops the once-a-second repost, which otherwise keeps going.
		view.removeCallbacks(timer);
		view.setVisibility(View.GONE);
		if (view.getParent() != null) {
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
	}
}
