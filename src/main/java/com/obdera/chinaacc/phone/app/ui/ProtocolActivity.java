/*
 * Shows either the settings "about" text or a web page of service terms, chosen by extras on the
 * launching intent. findViews reads the "title" string and the "setting" flag, sets the title and
 * then fills the screen in one of two ways. The back button is wired in setListeners.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * 协议页面
 *
 */
public class ProtocolActivity extends BaseActivity {

	private ScrollView scrollView;
	private LinearLayout contentLayout;

	private TextView aboutText1;
	private TextView aboutText2;
	private TextView aboutText3;
	private TextView aboutText4;

	private TextView leftButton;
	private TextView titleTextView;
	private TextView appCodeText;

	private String pageTitle;
	private boolean isSettingPage;

	@Override
	protected void setContentLayout() {
		this.setContentView(R.layout.setting_about);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViews() {
		appCodeText = (TextView) findViewById(R.id.appcode);
		aboutText1 = (TextView) findViewById(R.id.about_text1);
		aboutText2 = (TextView) findViewById(R.id.about_text2);
		aboutText3 = (TextView) findViewById(R.id.about_text3);
		aboutText4 = (TextView) findViewById(R.id.about_text4);

		contentLayout = (LinearLayout) findViewById(R.id.about_linerlayout);
		scrollView = (ScrollView) findViewById(R.id.about_scrollview);

		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		// Enlarges the back button's touch area by 100 on each side so it is easier to hit.
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);

		// Expects the intent to carry extras. A missing "setting" flag reads as false, which
		// selects the web page.
		Bundle extras = this.getIntent().getExtras();
		pageTitle = extras.getString("title");
		isSettingPage = extras.getBoolean("setting");
		titleTextView.setText(pageTitle);
		if (isSettingPage) {
			showSettingText();
		} else {
			showProtocolWeb();
		}
	}

	@Override
	protected void setListeners() {
		leftButton.setOnClickListener(new LeftButtonListener(this));
	}

	@Override
	protected void afterInit() {
	}

	@Override
	protected void release() {

	}

	/**
	 * 加载本页面内容
	 */
	private void showSettingText() {
		aboutText1.setText(R.string.site_name);
		aboutText2.setText(R.string.about_suggest1);
		aboutText3.setText(R.string.about_suggest2);
		aboutText4.setText(R.string.about_suggest3);
		// The version label shows the installed package's version name.
		appCodeText.setText(PhoneUtil.getVersionName(context));
	}

	/**
	 * 加载web页面内容
	 */
	private void showProtocolWeb() {
		// Replaces the title taken from the extras with a fixed one.
		titleTextView.setText("中华会计网校服务条款");
		// Hides the scrolling text and adds a new WebView to the content layout. The WebView loads
		// the address stored under the "protocol" key of the inherited properties.
		scrollView.setVisibility(View.GONE);
		WebView web = new WebView(context);
		web.loadUrl(properties.getProperty("protocol"));
		contentLayout.addView(web);
	}
}
