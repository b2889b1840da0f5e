/*
 * Shows one of three settings pages, chosen in findViews by the "setting" extra of the launching
 * intent. The about page fills four text views from string resources and adds the app version. The
 * user agreement and the common-questions page hide the scroll view and add a WebView that loads
 * an address read from the inherited configuration properties.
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
 * 关于,服务协议，使用流程，等信息页
 */
public class AboutActivity extends BaseActivity {
	private LinearLayout contentLayout;
	private ScrollView scrollView;
	private TextView titleText;
	private TextView leftButton;
	private String settingType;
	private TextView appCodeText;
	private TextView aboutText1, aboutText2, aboutText3, aboutText4;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.setting_about);
	}

	@Override
	protected void initVariables() {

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

		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);

		// Enlarges the back button's touch area by 100 on each side.
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		// getExtras() must be non-null and hold "setting"; switching on a null String throws
		// NullPointerException.
		settingType = bundle.getString("setting");

		// A value other than "about", "register" or "question" leaves the title and content as the
		// layout defines them.
		switch (settingType) {
		case "about":// 关于我们
			titleText.setText("关于我们");
			showAboutContent();
			break;
		case "register":// 注册协议
			titleText.setText("会计移动课堂用户使用协议");
			showProtocol();
			break;
		case "question":// 常见问题
			titleText.setText("常见问题");
			showFlow();
			break;
		}

	}

	@Override
	protected void setListeners() {
		leftButton.setOnClickListener(new LeftButtonListener(this));
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void release() {

	}

	private void showAboutContent() {
		aboutText1.setText(R.string.site_name);
		aboutText2.setText(R.string.about_suggest1);
		aboutText3.setText(R.string.about_suggest2);
		aboutText4.setText(R.string.about_suggest3);
		appCodeText.setText("版本号：" + PhoneUtil.getVersionName(this.context));
	}

	/**
	 * 服务协议
	 */
	private void showProtocol() {
		scrollView.setVisibility(View.GONE);
		WebView webView = new WebView(this.context);
		// The page address is the "protocol" entry of the inherited properties, loaded into a
		// WebView created here and appended to contentLayout.
		webView.loadUrl(this.properties.getProperty("protocol"));
		contentLayout.addView(webView);

	}

	/**
	 * 使用流程
	 */
	private void showFlow() {
		scrollView.setVisibility(View.GONE);
		WebView webView = new WebView(this.context);
		// Same steps as showProtocol, with the "flow" entry as the address, used for the
		// "question" setting.
		webView.loadUrl(this.properties.getProperty("flow"));
		contentLayout.addView(webView);
	}

}
