package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.NetUtil;

import java.util.Properties;

/**
 * Base of the screens that show one web page under the app's title bar. onCreate shows the page
 * layout, runs initPage, then loads getUrl() through loadUrl; without a network it shows the error
 * view, whose retry loads again. The page's end is handed to onPageFinished. The back button goes
 * back in the page's history, else closes the screen.
 */
public class BaseWebActivity extends Activity {

	protected Properties properties;
	protected TextView titleText;
	protected TextView rightButton;
	protected View titleRightView;
	public WebView webView;
	protected ProgressBar progressBar;
	private View errorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		properties = ConfigManager.getInstance().getProperties();
		setContentView(R.layout.activity_baseweb_layout);
		titleText = (TextView) findViewById(R.id.web_bar_title);
		rightButton = (TextView) findViewById(R.id.web_bar_right);
		titleRightView = findViewById(R.id.iv_right);
		progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
		progressBar.setIndeterminate(true);
		errorLayout = findViewById(R.id.web_error_layout);
		webView = (WebView) findViewById(R.id.base_web_wenView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				BaseWebActivity.this.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showError();
			}
		});
		findViewById(R.id.web_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.web_error_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage();
			}
		});
		initPage();
		openPage();
	}

	private void openPage() {
		if (NetUtil.isNetworkAvailable(this)) {
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			loadUrl(webView, getUrl());
		} else {
			showError();
		}
	}

	private void showError() {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void initPage() {
	}

	public String getUrl() {
		return null;
	}

	public void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}

	public void onPageFinished(WebView view, String url) {
	}
}
