package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.common.ProgressDialogHelper;

/**
 * Base of the screens with the app's title bar over a content view. onCreate builds the title bar
 * and runs the hooks in this order: createContentView (the view under the title bar), initData,
 * findViews, setListeners, initTitleBar, loadData; onDestroy runs release. A tap on the title's
 * back button runs onBackClick. Every hook does nothing by default. Over the content it shows a
 * loading view and an error view; a tap on the error view goes to the content view's click listener.
 */
public class BaseUIActivity extends Activity implements View.OnClickListener {

	protected Activity context;
	protected String tag;
	protected TitleBar titleBar;
	/** Told when the user cancels the loading dialog. */
	protected DialogInterface.OnCancelListener dialogListener;
	private View contentView;
	private View loadingView;
	private View errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		tag = getClass().getSimpleName();
		BaseApplication.getInstance().getActivityManager().addActivity(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(R.layout.title_bar, root, false);
		root.addView(bar);
		titleBar = new TitleBar(bar, this);
		FrameLayout content = new FrameLayout(this);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		contentView = createContentView();
		if (contentView != null) {
			content.addView(contentView);
		}
		loadingView = new ProgressBar(this);
		content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		TextView error = new TextView(this);
		error.setText(R.string.load_error_retry);
		error.setGravity(Gravity.CENTER);
		error.setBackgroundColor(getResources().getColor(R.color.message_background));
		error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showErrorView(false);
				if (contentView != null) {
					contentView.performClick();
				}
			}
		});
		errorView = error;
		content.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		hideLoadingView();
		showErrorView(false);
		setContentView(root);
		initData();
		findViews();
		setListeners();
		initTitleBar();
		loadData();
	}

	@Override
	protected void onDestroy() {
		release();
		BaseApplication.getInstance().getActivityManager().remove(this);
		super.onDestroy();
	}

	/** Handles the title bar's buttons; subclasses handle their own ids after calling this. */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			onBackClick();
		}
	}

	public void showLoadingDialog(String message) {
		ProgressDialogHelper.show(this, message).setOnCancelListener(dialogListener);
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/** Shows (true) or hides (false) the error view over the content. */
	public void showErrorView(boolean show) {
		errorView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Hands taps on the title's back and right buttons to the listener. */
	public void setTitleClickListener(View.OnClickListener listener) {
		titleBar.leftButton.setOnClickListener(listener);
		titleBar.rightButton.setOnClickListener(listener);
	}

	protected View createContentView() {
		return null;
	}

	protected void initData() {
	}

	protected void findViews() {
	}

	protected void setListeners() {
	}

	protected void initTitleBar() {
	}

	protected void loadData() {
	}

	protected void onBackClick() {
	}

	/** The title's right button: the screen's history. */
	protected void openHistory() {
	}

	protected void release() {
	}

	/** The title bar: back button, title, right button. */
	public static class TitleBar {
		private final TextView leftButton;
		private final TextView titleView;
		private final TextView rightButton;
		private final View.OnClickListener listener;

		public TitleBar(View bar, View.OnClickListener listener) {
			this.listener = listener;
			leftButton = (TextView) bar.findViewById(R.id.leftButton);
			titleView = (TextView) bar.findViewById(R.id.titlebarTextView);
			rightButton = (TextView) bar.findViewById(R.id.rightButton);
			rightButton.setVisibility(View.GONE);
		}

		/** Shows the back button (taps go to the screen) and hides the right one. */
		public void initButtons() {
			showBackButton();
		}

		public void showBackButton() {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(listener);
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

		/** Shows the right button with the text. */
		public void setRightText(String text) {
			rightButton.setText(text);
			rightButton.setVisibility(View.VISIBLE);
		}

		public View getRightView() {
			return rightButton;
		}

		public void hideRightButton() {
			rightButton.setVisibility(View.GONE);
		}

		public void setRightBtnBackgroundRes(int resId) {
			rightButton.setBackgroundResource(resId);
		}

		public void setRightOnClickListener(View.OnClickListener listener) {
			rightButton.setOnClickListener(listener);
		}
	}
}
