package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;

import com.obdera.chinaacc.phone.app.entity.Coupon;
import com.obdera.chinaacc.phone.app.view.ItemSelectListener;

import java.util.List;

/**
 * The drop-down of coupon filters (all, unused, used, expired).
 */
public class CouponFilterPopup extends CouponListPopup {

	public CouponFilterPopup(Context context, List<Coupon> filters, ItemSelectListener<Coupon> listener) {
		super(context, filters, listener);
	}
}
