package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;

/**
 * Base of the screens made of the app's title bar over one fragment. The content root is a
 * vertical LinearLayout: child 0 holds the title bar, child 1 is the fragment host R.id.container.
 * onCreate runs the hooks initVariables, findViews, setListeners, loadData (each does nothing by
 * default). The back button closes the screen.
 */
public class BaseTitleActivity extends FragmentActivity {

	protected Activity context;
	protected Activity mContext;
	protected String tag;
	protected TextView titleView;
	private TextView leftView;
	private TextView rightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mContext = this;
		tag = getClass().getSimpleName();
		BaseApplication.getInstance().getActivityManager().addActivity(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(R.layout.title_bar, header, false);
		header.addView(bar);
		root.addView(header);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.container);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		titleView = (TextView) bar.findViewById(R.id.titlebarTextView);
		rightView = (TextView) bar.findViewById(R.id.rightButton);
		rightView.setVisibility(View.GONE);
		leftView = (TextView) bar.findViewById(R.id.leftButton);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initVariables();
		findViews();
		setListeners();
		loadData();
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().getActivityManager().remove(this);
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleView.setText(title);
	}

	protected TextView getTitleView() {
		return titleView;
	}

	/** The small text beside the title (R.id.titlebarSubTextView). */
	protected TextView getSubTitleView() {
		return (TextView) findViewById(R.id.titlebarSubTextView);
	}

	/** The title bar's back button. */
	protected TextView leftButton() {
		return leftView;
	}

	/** The title bar's right button, shown once a screen asks for it. */
	protected TextView rightButton() {
		rightView.setVisibility(View.VISIBLE);
		return rightView;
	}

	/** Shows the fragment in R.id.container, in place of any before it. */
	protected void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	protected void initVariables() {
	}

	protected void findViews() {
	}

	protected void setListeners() {
	}

	protected void loadData() {
	}
}
