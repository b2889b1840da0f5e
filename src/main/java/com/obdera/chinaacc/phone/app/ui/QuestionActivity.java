/*
 * Shows a page of common questions in a WebView, taking its address and title from the "page" and
 * "title" extras of the launching intent.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;

/**
 * 常见问题页面
 *
 */
public class QuestionActivity extends BaseActivity {

	private WebView webView;
	private String pageUrl;
	private String pageTitle;
	private TextView titleTextView;
	private TextView leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and uses webView and titleTextView directly, so it relies on
		// those views having been found by then.
		readExtras();
		webView.loadUrl(pageUrl);
		titleTextView.setText(pageTitle);
	}

	/**
	 * 解析传入参数
	 */
	private void readExtras() {
		Bundle extras = this.getIntent().getExtras();
		pageUrl = extras.getString("page");
		pageTitle = extras.getString("title");
	}

	@Override
	protected void setContentLayout() {
		this.setContentView(R.layout.setting_question);
	}

	@Override
	protected void setListeners() {
		leftButton.setOnClickListener(new LeftButtonListener(this));
	}

	@Override
	protected void findViews() {
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);

		leftButton = (TextView) findViewById(R.id.leftButton);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webView);
		// WebView WebSettings
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on, form data and passwords are not saved and zoom is allowed. The cache
		// is bypassed, so each load fetches the page again.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		// Scroll bars overlay the content at its edge instead of taking layout space.
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void afterInit() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void release() {

	}

}
