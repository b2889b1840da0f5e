package com.obdera.chinaacc.phone.course.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;

/**
 * Shows the "url" extra in a WebView under the site-name title, with only the left button visible.
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private Button backButton;
	private String url;

	@Override
	protected void initLayout() {
		setContentView(R.layout.home_webview_layout);
	}

	@Override
	protected void initData() {
		url = this.getIntent().getStringExtra("url");
	}

	@Override
	protected void initViews() {
		TextView titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.leftButton);
		backButton.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.webview);
		if (url!=null) {
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://" + url;
			}
			webView.loadUrl(url);
		}
		titleTextView.setText(R.string.site_name);
	}

	@Override
	protected void initListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void onInitComplete() {
	}


}
