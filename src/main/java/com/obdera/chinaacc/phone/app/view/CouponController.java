/*
 * Fetches the user's coupon data from COUPON_LIST_URL and refills two lists that the caller owns
 * and keeps reading. The filters are filled first, then the coupons, before the handler gets
 * LOADED. A server code other than 1, an unparseable answer or a network error sends FAILED. The
 * lists are changed in place, so the screen reads the new rows once the message arrives.
 * getCouponUrl separately builds a coupon page address carrying a hash over its own time, uid and
 * version parameters.
 */
package com.obdera.chinaacc.phone.app.view;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.Coupon;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the user's coupons and the coupon filters into the two lists the screen shares, then
 * sends the handler {@link #LOADED} or {@link #FAILED}; builds the signed address of the coupon
 * page.
 */
public class CouponController {

	/**
	 * Handler message what values; LOADED is sent only after both lists are refilled.
	 */
	public static final int LOADED = 1;
	public static final int FAILED = 0;

	private final Context context;
	private final Handler handler;
	/**
	 * Owned by the caller; this class only clears and refills them.
	 */
	private final List<Coupon> allCoupons;
	private final List<Coupon> filters;

	public CouponController(Context context, Handler handler, List<Coupon> allCoupons, List<Coupon> filters) {
		this.context = context;
		this.handler = handler;
		this.allCoupons = allCoupons;
		this.filters = filters;
	}

	public void loadCoupons() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("COUPON_LIST_URL"), params);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only code 1 counts as success; any other code falls through to FAILED below.
					if (json.optInt("code") == 1) {
						// If the filters parse but the coupons then throw, the filters are already
						// replaced and the coupon list is cleared or partly filled while FAILED is
						// sent.
						fill(filters, json.getJSONArray("filters"));
						fill(allCoupons, json.getJSONArray("coupons"));
						handler.sendEmptyMessage(LOADED);
						return;
					}
				} catch (Exception e) {
					// not an answer of the server
				}
				// Reached for a non-1 code or any exception; the success path returned above, so
				// each response sends exactly one message.
				handler.sendEmptyMessage(FAILED);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(FAILED);
			}
		}), null);
	}

	/**
	 * Clears first, so an empty array leaves the list empty. Each item needs string id and name,
	 * or getString throws and the list keeps only the items added before it.
	 */
	private static void fill(List<Coupon> list, JSONArray items) throws Exception {
		list.clear();
		for (int i = 0; i < items.length(); i++) {
			list.add(new Coupon(items.getJSONObject(i).getString("id"), items.getJSONObject(i).getString("name")));
		}
	}

	/** The coupon page: param1 the state filter, param2 one coupon's id ("" for none). */
	public String getCouponUrl(String param1, String param2) {
		Properties properties = ConfigManager.getInstance().getProperties();
		// One time string goes into both the hash and the time parameter, so the two always agree.
		String time = DateUtil.format(new Date());
		String uid = PageExtra.getUid();
		String version = PhoneUtil.getVersionName(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param1", param1);
		params.put("param2", param2);
		// pkey hashes "1" (the platformSource value below), time, uid and version in that order,
		// then the PERSONAL_KEY3 property. Each of those parameters must stay equal to the value
		// hashed here.
		params.put("pkey", HashUtil.hash("1" + time + uid + version + properties.getProperty("PERSONAL_KEY3")));
		params.put("platformSource", "1");
		params.put("time", time);
		params.put("uid", uid);
		params.put("version", version);
		// The address is the courseapi property followed by the USER_COUPON_COWER path, with the
		// parameters appended.
		return UrlUtil.buildUrl(properties.getProperty("courseapi") + properties.getProperty("USER_COUPON_COWER"), params);
	}
}
