package com.obdera.chinaacc.phone.shopping.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.common.ProgressDialogHelper;

/**
 * Base of the screens that set their own layout under the app's title bar: setContentView puts
 * the title bar above the layout and binds titleBar to it.
 */
public class BaseTitleActivity extends Activity {

	protected TitleBar titleBar;

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(R.layout.title_bar, root, false);
		root.addView(bar);
		root.addView(getLayoutInflater().inflate(layoutResID, root, false),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
		titleBar = new TitleBar(bar);
	}

	public void showLoadingDialog(String message) {
		ProgressDialogHelper.show(this, message);
	}

	public void hideLoadingDialog() {
		ProgressDialogHelper.dismiss(this);
	}

	/** The title bar: a title, a back button that closes the screen, a right button hidden until used. */
	public class TitleBar {
		private final TextView title;
		private final View leftButton;
		private final View rightButton;

		TitleBar(View bar) {
			title = (TextView) bar.findViewById(R.id.titlebarTextView);
			leftButton = bar.findViewById(R.id.leftButton);
			rightButton = bar.findViewById(R.id.rightButton);
		}

		public void setTitle(String text) {
			title.setText(text);
		}

		public void initBar() {
			rightButton.setVisibility(View.GONE);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		public void setRightBtnBackgroundRes(int resId) {
			rightButton.setBackgroundResource(resId);
		}

		/** Shows the right button with the text. */
		public void setRightBtnText(String text) {
			((TextView) rightButton).setText(text);
			rightButton.setVisibility(View.VISIBLE);
		}

		public void setRightOnClickListener(View.OnClickListener listener) {
			rightButton.setOnClickListener(listener);
		}
	}
}
