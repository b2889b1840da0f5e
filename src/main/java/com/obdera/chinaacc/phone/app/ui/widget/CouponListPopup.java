/*
 * Fills a full-width popup with a white list whose rows show each coupon's toString. A tap closes
 * the popup and then hands the tapped coupon to the listener.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdera.chinaacc.phone.app.entity.Coupon;
import com.obdera.chinaacc.phone.app.view.ItemSelectListener;

import java.util.List;

/**
 * A drop-down list of coupons by name; a tap closes it and tells the listener.
 */
public class CouponListPopup extends PopupWindow {

	public CouponListPopup(Context context, final List<Coupon> coupons, final ItemSelectListener<Coupon> listener) {
		super(context);
		ListView list = new ListView(context);
		list.setBackgroundColor(0xFFFFFFFF);
		list.setAdapter(new ArrayAdapter<Coupon>(context, android.R.layout.simple_list_item_1, coupons));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// position indexes the same list the adapter shows, so it maps straight to the
				// tapped coupon.
				listener.onItemSelected(coupons.get(position));
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside touch lets a tap outside the list close
		// the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
