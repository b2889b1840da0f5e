package com.obdera.chinaacc.phone.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * The view a list shows instead of its rows when loading failed or there is nothing to show: a
 * message and a retry button. Hidden until setErrVisible(true).
 */
public class LoadErrLayout extends LinearLayout {

	private final TextView errText;
	private final Button retryButton;

	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		errText = new TextView(context);
		errText.setId(R.id.load_err_text);
		errText.setGravity(Gravity.CENTER);
		addView(errText);
		retryButton = new Button(context);
		retryButton.setId(R.id.load_err_retry);
		retryButton.setText(R.string.load_err_retry);
		addView(retryButton);
		setVisibility(GONE);
	}

	public void setErrVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	public void setRetryVisible(boolean visible) {
		retryButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/** What the retry button does. */
	public void setRetryListener(OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}

	public void setErrText(String text) {
		errText.setText(text);
	}

	/** A picture above the message. */
	public void setLoadImage(int resId) {
		if (!(getChildAt(0) instanceof ImageView)) {
			addView(new ImageView(getContext()), 0);
		}
		((ImageView) getChildAt(0)).setImageResource(resId);
	}

	public void setRetryImage(int resId) {
		retryButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setRetryTextColorSelector(int colorRes) {
		retryButton.setTextColor(getResources().getColorStateList(colorRes));
	}

	public void setRetryText(String text) {
		retryButton.setText(text);
	}
}
