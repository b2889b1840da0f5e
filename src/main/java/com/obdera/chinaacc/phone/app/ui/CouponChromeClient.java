package com.obdera.chinaacc.phone.app.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The loading view goes once the coupon page has fully loaded.
 */
class CouponChromeClient extends WebChromeClient {

	private final UserCouponActivity activity;

	CouponChromeClient(UserCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			activity.hideLoading();
		}
	}
}
