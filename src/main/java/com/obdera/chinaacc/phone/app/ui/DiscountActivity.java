/*
 * Shows the discount page from AppConfig in a full-screen, transparent web window that closes on a
 * tap outside it. onCreate sets the window flags, binds the views, hides the title bar, and loads
 * the URL with JavaScript enabled, or finishes at once when the URL is empty. The close icon and
 * the title bar's back button both use CouponBackClickListener, and ProgressChromeClient shows
 * load progress in the progress bar.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;

public class DiscountActivity extends Activity {
	private WebView webView;
	private ImageView closeButton;
	public ProgressBar progressBar;
	public Context context;
	View titleBar;

	private TextView leftButton;
	private TextView rightButton;
	TextView titleView;
	private WebViewClient webViewClient = new CouponWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_ui_coupon_popwindow);

		// NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it;
		// WATCH_OUTSIDE_TOUCH also reports them here as ACTION_OUTSIDE, which onTouchEvent uses.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		this.getWindow().setBackgroundDrawableResource(R.color.transparent);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		closeButton = (ImageView) findViewById(R.id.personal_coupon_delet);
		webView = (WebView) findViewById(R.id.personal_coupon_web);
		// Color 0 is fully transparent, so the transparent window background shows through the
		// page.
		webView.setBackgroundColor(0);
		progressBar = (ProgressBar) findViewById(R.id.phone_couple_loading);

		titleBar = findViewById(R.id.discount_webtitle);

		leftButton = (TextView) titleBar.findViewById(R.id.leftButton);
		rightButton = (TextView) titleBar.findViewById(R.id.rightButton);
		titleView = (TextView) titleBar.findViewById(R.id.titlebarTextView);
		// The title bar is hidden, so the back listener set below has effect only if it is shown
		// elsewhere.
		titleBar.setVisibility(View.GONE);

		rightButton.setVisibility(View.GONE);

		leftButton.setOnClickListener(new CouponBackClickListener(this));

		String cuponUrl = AppConfig.getInstance().getDiscountUrl();
		// getDiscountUrl must not return null, since equals is called on it; the exact empty
		// string closes the activity without loading anything.
		if (!cuponUrl.equals("")) {
			webView.loadUrl(cuponUrl);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new ProgressChromeClient());
			webView.setWebViewClient(webViewClient);
		} else {
			finish();
		}
		closeButton.setOnClickListener(new CouponBackClickListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside touches end the activity and are consumed; all other events go to the default
		// handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}

		return super.onTouchEvent(event);
	}

	public void onDismiss() {
	}

	public void onRefresh() {

	}

	/**
	 * 百分比进度滚动条
	 * 
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100; the bar is hidden only at exactly 100, so a report of
			// 45 keeps it visible.
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
