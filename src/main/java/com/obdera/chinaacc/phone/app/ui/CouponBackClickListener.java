package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;

/**
 * Closes the coupon pop-up (its back and close buttons).
 */
class CouponBackClickListener extends BackClickListener {

	CouponBackClickListener(Activity activity) {
		super(activity);
	}
}
