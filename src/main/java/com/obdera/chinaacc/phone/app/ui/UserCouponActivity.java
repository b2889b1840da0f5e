/*
 * Runs the coupon screen, where a WebView shows the coupon page and two popups under the title bar
 * pick which page to load. The activity creates two lists, one for all coupons and one for visible
 * coupons, and hands them to a CouponController. The controller loads the coupons and builds the
 * page URLs. The popups read the same two lists, so they show whatever the lists currently hold.
 * Tapping the title toggles the filter popup, and tapping the right area toggles the list popup.
 * Before opening one, each closes the other. A load without network, or one reported as failed,
 * shows an error layout whose retry button reloads.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.Coupon;
import com.obdera.chinaacc.phone.app.view.CouponController;
import com.obdera.chinaacc.phone.app.view.ItemSelectListener;
import com.obdera.chinaacc.phone.app.ui.widget.CouponFilterPopup;
import com.obdera.chinaacc.phone.app.ui.widget.CouponListPopup;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券 activity
 */
public class UserCouponActivity extends BaseActivity {

	private RelativeLayout titleLayout;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;

	private ImageView titleBack;
	ImageView titleArrow;
	LinearLayout titleRight;
	TextView titleText; 
	WebView webView;

	/**
	 * This instance, and visibleCoupons below, are shared with the controller and with every popup
	 * built later, so neither list may be replaced after loadData.
	 */
	private List<Coupon> allCoupons;
	List<Coupon> visibleCoupons;
	Coupon selectedCoupon;
	
	private CouponController couponUrls;

	private CouponFilterPopup couponFilterPopup;
	private CouponListPopup couponListPopup; 
	private Handler handler = new CouponHandler(this);
	/**
	 * Each listener is built once with the activity and reused by every popup created later.
	 */
	private ItemSelectListener<Coupon> couponFilterListener = new CouponFilterListener(this);
	private ItemSelectListener<Coupon> couponListListener = new CouponListListener(this);
	private WebViewClient webViewClient = new CouponWebViewClient(this);
	 
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_user_coupon);
	}

	@Override
	protected void loadData() {
		allCoupons = new ArrayList<Coupon>();
		visibleCoupons = new ArrayList<Coupon>();
		// The lists must exist before this call because the controller receives those instances.
		couponUrls = new CouponController(context, handler, allCoupons,
				visibleCoupons);
	}

	@Override
	protected void findViews() {

		loadingLayout = (LoadingLayout) findViewById(R.id.user_coupon_loadding);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.user_coupon_loaderror);
		titleLayout = (RelativeLayout) findViewById(R.id.coupon_title_layout);

		titleBack = (ImageView) findViewById(R.id.coupon_title_left);
		titleRight = (LinearLayout) findViewById(R.id.coupon_title_right);
		titleText = (TextView) findViewById(R.id.coupon_title);
		webView = (WebView) findViewById(R.id.user_coupon_web);
		titleArrow = (ImageView) findViewById(R.id.coupon_title_arrow);

		ViewUtil.expandTouchArea(titleBack, 100, 100, 100, 100);

		WebSettings settings = webView.getSettings();
		// JavaScript is on for the coupon page. Form data and passwords are not saved, and zoom is
		// allowed.
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		titleArrow
				.setImageDrawable(getResources().getDrawable(R.drawable.title_error_up));

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// 设置是否加载网络
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new CouponChromeClient(this));
		titleText.setText("优惠券");
	} 

	/**
	 * Swaps the loading view for the error view and makes the title and right area unclickable, so
	 * no popup opens while the error is shown. The retry listener undoes this.
	 */
	final void showLoadError() { 
		loadingLayout.setVisibility(View.GONE);
		loadErrLayout.setVisibility(View.VISIBLE);
		loadErrLayout.setErrText("加载失败...");
		titleText.setClickable(false);
		titleRight.setClickable(false);
		loadErrLayout.setRetryListener(new RetryClickListener(this));
	}

	@Override
	protected void initSettings() {
		titleBack.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		titleText.setOnClickListener(this);
	}

	@Override
	protected void initTitle() { 
		// The first load starts from here. It relies on loadData and findViews having already run,
		// because it uses the controller and the loading layout.
		loadCoupons();
	}

	/**
	 * The loading layout is shown first. Without network the controller is not called at all and
	 * the error appears at once.
	 */
	final void loadCoupons() {
		loadingLayout.setVisibility(View.VISIBLE);
		if (NetUtil.isNetworkAvailable(context)) {
			couponUrls.loadCoupons();
		} else { 
			showLoadError();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_title_left:
			closePage();
			break;
		case R.id.coupon_title:
			// If the list popup is open, it is closed before the filter popup toggles, so these
			// taps never leave both popups open.
			if (couponListPopup != null) {
				if (couponListPopup.isShowing()) {
					couponListPopup.dismiss();
					toggleCouponFilterPopup();
				} else {
					toggleCouponFilterPopup();
				}
			} else {
				toggleCouponFilterPopup();
			}
			break;
		case R.id.coupon_title_right:
			if (couponFilterPopup != null) {
				// The arrow is reset to "up" here because closing the filter popup outside its own
				// toggle does not change it.
				if ((couponFilterPopup.isShowing())) {
					couponFilterPopup.dismiss();
					titleArrow
							.setImageDrawable(getResources().getDrawable(R.drawable.title_error_up));
					toggleCouponListPopup();
				} else {
					toggleCouponListPopup();
				}
			} else {
				toggleCouponListPopup();
			}
			break;

		}
	}

	// 优惠券过滤显示
	private void toggleCouponFilterPopup() {
		// An open popup is dismissed and the arrow points up. Otherwise a new popup is built from
		// the current visibleCoupons and dropped under the title layout, and the arrow points
		// down.
		if (couponFilterPopup != null) {
			if (couponFilterPopup.isShowing()) {
				couponFilterPopup.dismiss();
				titleArrow
						.setImageDrawable(getResources().getDrawable(R.drawable.title_error_up));
			} else {
				couponFilterPopup = new CouponFilterPopup(context, visibleCoupons,
						couponFilterListener);
				couponFilterPopup.showAsDropDown(titleLayout);
				titleArrow
						.setImageDrawable(getResources().getDrawable(R.drawable.title_error_down));
			}
		} else {
			couponFilterPopup = new CouponFilterPopup(context, visibleCoupons,
					couponFilterListener);
			couponFilterPopup.showAsDropDown(titleLayout);
			titleArrow
					.setImageDrawable(getResources().getDrawable(R.drawable.title_error_down));
		}

	}

	/**
	 * Same toggle as the filter popup, but it lists allCoupons and leaves the arrow as it is. A
	 * new popup is built on every open.
	 */
	private void toggleCouponListPopup() {
		if (couponListPopup != null) {
			if (couponListPopup.isShowing()) {
				couponListPopup.dismiss();
			} else {
				couponListPopup = new CouponListPopup(context, allCoupons,
						couponListListener);
				couponListPopup.showAsDropDown(titleLayout);
			}
		} else {
			couponListPopup = new CouponListPopup(context, allCoupons,
					couponListListener);
			couponListPopup.showAsDropDown(titleLayout);
		}
	}
  
	/**
	 * The id "all" loads the URL with both arguments empty and resets the title. Any other id goes
	 * in the second argument and the title becomes the coupon's name.
	 */
	private void showCoupon(Coupon coupon) {
		String url = null;
		if (coupon.getId().equals("all")) {
			url = couponUrls.getCouponUrl("", "");
			webView.loadUrl(url);
			webView.setVisibility(View.VISIBLE);
			titleText.setText("优惠券");
		} else {
			url = couponUrls.getCouponUrl("", coupon.getId());
			webView.loadUrl(url);
			webView.setVisibility(View.VISIBLE);
			titleText.setText(coupon.getName());
		}
	}

	/**
	 * Unlike showCoupon, a specific id goes in the first argument and the title text is left
	 * unchanged.
	 */
	final void loadCouponUrl(Coupon coupon){
		String url = null;
		if (coupon.getId().equals("all")) { // 加载全部
			url = couponUrls.getCouponUrl("", ""); 
			webView.loadUrl(url); 
			webView.setVisibility(View.VISIBLE);
		} else {
			url = couponUrls.getCouponUrl(coupon.getId(), "");
			webView.loadUrl(url); 
			webView.setVisibility(View.VISIBLE);
		}
	}
	 
 
	
	private void closePage() {
		finish();
	}

	/**
	 * true shows the loading layout and hides the WebView, and false does the reverse.
	 */
	private void setLoadingVisible(boolean state) {
		if (state) {
			loadingLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}
	
 

	/**
	 * Hides only the loading layout and leaves the WebView's visibility alone.
	 */
	final void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}  

	/** A coupon chosen in the list: its own page, under its name. */
	static class CouponListListener implements ItemSelectListener<Coupon> {
		private final UserCouponActivity activity;

		CouponListListener(UserCouponActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(Coupon coupon) {
			activity.showCoupon(coupon);
		}
	}

	/** Retry after the error: the title works again and the coupons load anew. */
	static class RetryClickListener implements View.OnClickListener {
		private final UserCouponActivity activity;

		RetryClickListener(UserCouponActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadErrLayout.setVisibility(View.GONE);
			activity.titleText.setClickable(true);
			activity.titleRight.setClickable(true);
			activity.loadCoupons();
		}
	}
}
