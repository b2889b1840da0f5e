package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
 * back button runs onBackClick, on its right button onTitleRightClick. Every hook does nothing by
 * default.
 */
public class BaseUIActivity extends Activity implements View.OnClickListener {

	protected Activity context;
	protected String tag;
	protected TitleBar titleBar;
	protected LayoutInflater layoutInflater;
	private View loadingView;
	private TextView errorView;
	/** Told when the user cancels the loading dialog. */
	protected DialogInterface.OnCancelListener dialogListener;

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
		layoutInflater = getLayoutInflater();
		View contentView = createContentView();
		if (contentView != null) {
			content.addView(contentView);
		}
		loadingView = new ProgressBar(this);
		content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		loadingView.setVisibility(View.GONE);
		errorView = new TextView(this);
		errorView.setId(R.id.errorView);
		errorView.setText(R.string.load_error_retry);
		errorView.setGravity(android.view.Gravity.CENTER);
		content.addView(errorView);
		errorView.setVisibility(View.GONE);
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
		} else if (v.getId() == R.id.rightButton) {
			onTitleRightClick();
		}
	}

	public void showLoadingDialog(String message) {
		ProgressDialogHelper.show(this, message).setOnCancelListener(dialogListener);
	}

	public void showSoftInput(boolean show, View input) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideSoftInput() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** The loading spinner over the content; showing it hides the error view. */
	public void showLoadingView() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/** The "failed, tap to retry" view over the content. */
	public void showErrorView(boolean show) {
		errorView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Hands taps on the title's back and right buttons to the listener. */
	public void setTitleClickListener(View.OnClickListener listener) {
		titleBar.leftButton.setOnClickListener(listener);
		titleBar.rightButton.setOnClickListener(listener);
	}

	public void setOnRetryClickListener(final View.OnClickListener listener) {
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showErrorView(false);
				listener.onClick(v);
			}
		});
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

	protected void onTitleRightClick() {
	}

	protected void release() {
	}

	/** The title bar: back button, title, right button. */
	public static class TitleBar {
		private final TextView leftButton;
		private final TextView rightButton;
		private final TextView titleView;
		private final View.OnClickListener listener;

		TitleBar(View bar, View.OnClickListener listener) {
			this.listener = listener;
			leftButton = (TextView) bar.findViewById(R.id.leftButton);
			leftButton.setOnClickListener(listener);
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

		public void setLeftText(String text) {
			leftButton.setText(text);
			showBackButton();
		}

		/** Shows the right button with this word; taps go to the screen's onTitleRightClick. */
		public void setRightText(String text) {
			rightButton.setText(text);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(listener);
		}

		public void hideRightButton() {
			rightButton.setVisibility(View.GONE);
		}

		public View getLeftButton() {
			return leftButton;
		}

		public View getRightButton() {
			return rightButton;
		}
	}
}
