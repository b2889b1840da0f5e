package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.common.ProgressDialogHelper;

/**
 * Base of the screens with the app's title bar over a content view. onCreate builds the title bar
 * and runs the hooks in this order: createContentView (the view under the title bar), initData,
 * findViews, setListeners, initTitleBar, loadData; onDestroy runs release. A tap on the title's
 * back button runs onBackClick. Every hook does nothing by default.
 */
public class BaseUIActivity extends Activity implements View.OnClickListener {

	protected Activity context;
	protected String tag;
	protected TitleBar titleBar;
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
		View contentView = createContentView();
		if (contentView != null) {
			content.addView(contentView);
		}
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

	protected void release() {
	}

	/** The title bar: back button, title, right button. */
	public static class TitleBar {
		private final TextView leftButton;
		private final TextView titleView;
		private final View.OnClickListener listener;

		TitleBar(View bar, View.OnClickListener listener) {
			this.listener = listener;
			leftButton = (TextView) bar.findViewById(R.id.leftButton);
			titleView = (TextView) bar.findViewById(R.id.titlebarTextView);
			bar.findViewById(R.id.rightButton).setVisibility(View.GONE);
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
	}
}
