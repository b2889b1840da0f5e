package com.obdera.chinaacc.phone.app.ui;

import com.obdera.chinaacc.phone.app.view.ItemSelectListener;

/**
 * An address chosen for the coupon page opens in its WebView.
 */
class UrlResponseListener implements ItemSelectListener<String> {

	private final UserCouponWebActivity activity;

	UrlResponseListener(UserCouponWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(String url) {
		activity.webView.loadUrl(url);
	}
}
