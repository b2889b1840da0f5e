package com.obdera.chinaacc.phone.player.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * The popup at the end of a lecture, or when it fails to load: a message, a tip, an action button
 * (the exercises) and a close button, both told to the listener. With auto-next on, a countdown of
 * 5 seconds then moves to the next lecture (the player's next button).
 */
public class PointTimePopup extends PopupWindow {

	private final Activity activity;
	private final Button actionButton, closeButton;
	private final TextView messageText, tipText, countText;
	private boolean autoNext;
	private int count;
	private final Runnable countdown = new Runnable() {
		@Override
		public void run() {
			if (count > 0) {
				countText.setText(count-- + "秒后进入下一讲");
				countText.postDelayed(this, 1000);
			} else {
				dismiss();
				activity.findViewById(R.id.nextButton).performClick();
			}
		}
	};

	public PointTimePopup(Context context, View.OnClickListener listener) {
		super(View.inflate(context, R.layout.pointime_popu_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		activity = (Activity) context;
		View root = getContentView();
		messageText = (TextView) root.findViewById(R.id.text01);
		tipText = (TextView) root.findViewById(R.id.point_time_tip);
		countText = (TextView) root.findViewById(R.id.point_time_count);
		actionButton = (Button) root.findViewById(R.id.point_time_action);
		closeButton = (Button) root.findViewById(R.id.point_time_close);
		actionButton.setOnClickListener(listener);
		closeButton.setOnClickListener(listener);
	}

	public Button getActionButton() {
		return actionButton;
	}

	public TextView getMessageText() {
		return messageText;
	}

	public TextView getTipText() {
		return tipText;
	}

	public void setAutoNext(boolean autoNext) {
		this.autoNext = autoNext;
	}

	public void startCountdown() {
		countText.removeCallbacks(countdown);
		countText.setText("");
		if (autoNext) {
			count = 5;
			countText.post(countdown);
		}
	}

	@Override
	public void dismiss() {
		countText.removeCallbacks(countdown);
		super.dismiss();
	}
}
