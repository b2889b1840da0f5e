package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ConfigManager;

import java.util.Properties;

/**
 * Base of the screens that show one web page under the app's title bar. onCreate builds the title
 * bar and the WebView, runs initPage, then loads getUrl in the WebView; onPageFinished hears each
 * page that has loaded. The back button closes the screen.
 */
public class BaseWebActivity extends Activity {

	public WebView webView;
	protected TextView titleText;
	protected TextView rightButton;
	protected Properties properties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		properties = ConfigManager.getInstance().getProperties();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(R.layout.title_bar, root, false);
		root.addView(bar);
		webView = new WebView(this);
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		titleText = (TextView) bar.findViewById(R.id.titlebarTextView);
		rightButton = (TextView) bar.findViewById(R.id.rightButton);
		bar.findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				BaseWebActivity.this.onPageFinished(view, url);
			}
		});
		initPage();
		webView.loadUrl(getUrl());
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void initPage() {
	}

	public String getUrl() {
		return "";
	}

	public void onPageFinished(WebView view, String url) {
	}
}
