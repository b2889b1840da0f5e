/*
 * Shows the user's coupon page in the base web activity. initPage sets the title and builds
 * requestUrl with both coupon parameters empty, and getUrl hands that URL to the base class. The
 * URL carries the uid, version, time and platform source, plus a pkey hashed from those values and
 * the "PERSONAL_KEY3" property.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.MotionEvent;
import android.webkit.WebView;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.view.ItemSelectListener;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserCouponWebActivity extends BaseWebActivity {
	/**
	 * Stays empty until initPage runs, so getUrl returns "" if it is called earlier.
	 */
	private String requestUrl = "";
	private ItemSelectListener<String> urlListener=new UrlResponseListener(this);
	@Override
	public void initPage() {
		setTitleText("优惠券");
		String couResult = "";
		String couId = "";
		// Argument order is crossed: couId becomes param2 and couResult becomes param1.
		requestCoupons(couId, couResult);

	}

	@Override
	public String getUrl() {
		return requestUrl;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		
	}  
	private void requestCoupons(String param2Value,String param1Value){
		Map<String, String> params = new HashMap<String, String>();
		String pkey = "";
		String key = properties.getProperty("PERSONAL_KEY3");
		String time = DateUtil.format(new Date());
		String uid = PageExtra.getUid();
		String platformSource = "1";
		String version = PhoneUtil.getVersionName(this);
		// The hash input is platformSource, time, uid, version and the key, joined in that order
		// without separators.
		String md5 = platformSource + time + uid + version + key;
		pkey = HashUtil.hash(md5);
		params.put("param1", param1Value);
		params.put("param2", param2Value );
		params.put("pkey", pkey);
		params.put("platformSource", platformSource);
		params.put("time", time);
		params.put("uid", uid);
		params.put("version", version);
		// The URL is the "courseapi" base plus the "USER_COUPON_COWER" path, with the parameters
		// added by UrlUtil.
		requestUrl = UrlUtil.buildUrl(properties.getProperty("courseapi")
				+ properties.getProperty("USER_COUPON_COWER"),
				params);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
