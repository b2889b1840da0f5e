/*
 * Network-check screen with a JavaScript-enabled WebView and a loading spinner. The spinner shows
 * while page progress is below 100 and hides at 100 or when a page finishes. At startup LogThread,
 * built with this activity, is started on a background thread, and buildLogUrl produces a signed
 * log-upload URL.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetWorkActivity extends BaseActivity {
	/**
	 * portal and member start empty. buildLogUrl reads their values at call time and puts them
	 * into the data string.
	 */
	String portal = "";
	String member = "";
	WebView webView;
	private TextView leftButton;
	private ImageView loadingBar;
	private TextView titleView;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.network_detail);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViews() {
		leftButton = (TextView) findViewById(R.id.leftButton);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.network_web);
		loadingBar = (ImageView) findViewById(R.id.loading_bar);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
	}

	@Override
	protected void setListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkActivity.this.finish();
				onBackPressed();
			}
		});
	}

	@Override
	protected void afterInit() {
		titleView.setText("检测网络");
		sendLog();
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	private void sendLog() {
		Thread logThread = new LogThread(this);
		logThread.start();
	}

	/**
	 * The hash input is "1" + time + data + key in that order. The same time and data strings also
	 * go into the query. data looks like "portal：P member：M" with full-width colons. The key comes
	 * from ConfigManager, while the base URL comes from the inherited properties, with the log
	 * path appended.
	 */
	final String buildLogUrl() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String time = DateUtil.format(new Date());
		String pKey = ConfigManager.getInstance()
				.getProperties().getProperty("PERSONAL_KEY");
		String data = "portal：" + portal + " member：" + member;
		String temp = "1" + time + data + pKey;
		String key = HashUtil.hash(temp);
		paramsMap.put("pkey", key);
		paramsMap.put("time", time);
		paramsMap.put("platformSource", "1");
		paramsMap.put("data", data);
		return UrlUtil
				.buildUrl(properties.getProperty("memberapi") + "/mobile/api/log.shtm",
						paramsMap);
	}

	@Override
	protected void release() {
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// A progress of 100 hides the spinner; any lower value shows it and restarts the
			// animation.
			if (100 == newProgress) {
				hideLoading();
			} else {
				showLoading();
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	final void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		final AnimationDrawable background = (AnimationDrawable) loadingBar
				.getDrawable();
		// start is posted to the view's queue so the animation begins after the view has been laid
		// out; calling it right away may not animate.
		loadingBar.post(new Runnable() {

			@Override
			public void run() {
				background.start();
			}
		});
	}

	final void hideLoading() {
		// The drawable must be an AnimationDrawable, or this cast throws.
		loadingBar.setVisibility(View.GONE);
		((AnimationDrawable) loadingBar.getDrawable()).stop();
	}

	Handler handler = new NetWorkHandler(this);

}
