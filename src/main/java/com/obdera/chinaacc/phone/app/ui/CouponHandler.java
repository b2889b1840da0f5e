package com.obdera.chinaacc.phone.app.ui;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.phone.app.view.CouponController;

/**
 * The coupons have loaded: the first filter's page opens; they failed: the error shows.
 */
class CouponHandler extends Handler {

	private final UserCouponActivity activity;

	CouponHandler(UserCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == CouponController.LOADED && !activity.visibleCoupons.isEmpty()) {
			activity.hideLoading();
			activity.loadCouponUrl(activity.visibleCoupons.get(0));
		} else {
			activity.showLoadError();
		}
	}
}
