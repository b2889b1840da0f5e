package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the coupon pages in their WebView; on the coupon screen a loaded page ends the loading
 * view and a failed one shows the error.
 */
class CouponWebViewClient extends WebViewClient {

	private final Activity activity;

	CouponWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (activity instanceof UserCouponActivity) {
			((UserCouponActivity) activity).hideLoading();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (activity instanceof UserCouponActivity) {
			((UserCouponActivity) activity).showLoadError();
		}
	}
}
