package com.obdera.chinaacc.phone.app.ui;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.Coupon;
import com.obdera.chinaacc.phone.app.view.ItemSelectListener;

/**
 * A filter chosen: its page opens and the title's arrow points up again.
 */
class CouponFilterListener implements ItemSelectListener<Coupon> {

	private final UserCouponActivity activity;

	CouponFilterListener(UserCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(Coupon coupon) {
		activity.titleArrow.setImageResource(R.drawable.title_error_up);
		activity.loadCouponUrl(coupon);
	}
}
