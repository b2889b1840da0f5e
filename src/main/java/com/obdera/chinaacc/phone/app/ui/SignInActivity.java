/*
 * Runs the daily sign-in screen. Creating the activity wires up the views and immediately sends a
 * sign-in request over Volley. The signed-dates request covers the first day of the current month
 * through today. Both URLs come from SignInUrlBuilder, which adds the user fields, a site id, a
 * timestamp, a random number and a hash of those fields. The responses go to separate listener
 * classes constructed with this activity. They use the package-private views and final helper
 * methods. The activity keeps each in-flight request so it can cancel it before replacing it and
 * again in onDestroy.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.util.AvatarLoader;
import com.obdera.chinaacc.phone.app.util.CoinSoundPlayer;
import com.obdera.chinaacc.phone.app.ui.widget.CircleImageView;
import com.obdera.chinaacc.phone.app.ui.widget.DynamicWave;
import com.obdera.chinaacc.phone.app.ui.widget.GifView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewUtil;
import com.squareup.timessquare.ex.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SignInActivity extends Activity {
	public static final String TAG = SignInActivity.class.getSimpleName();

	private CircleImageView headView;
	private CoinSoundPlayer coinSound;

	/**
	 * Package-private, like most views below, so other classes in this package, such as the
	 * listeners built with this activity, can reach them.
	 */
	TextView bigText, smallText, bigTextDesc;

	RelativeLayout animRootLayout;
	DynamicWave waveView;
	GifView gifView;
	CalendarView calendarView;
	TextView bottomMsg;

	private ImageView okButton;

	/**
	 * Bound to this activity when the activity is constructed, before any view exists.
	 */
	private Handler handler = new SignInHandler(this);
	/**
	 * Holds the in-flight requests so each can be cancelled on replacement and in onDestroy.
	 */
	private com.android.volley.toolbox.StringRequest signInRequest, signedDatesRequest;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		initViews();
	}

	private void initViews() {
		TextView userName = (TextView) findViewById(R.id.tv_user_name);
		userName.setText(PageExtra.getUserName());
		animRootLayout = (RelativeLayout) findViewById(R.id.rl_anim_root_layout);

		okButton = (ImageView) findViewById(R.id.iv_btn_ok);
		okButton.setOnClickListener(new OkClickListener(this));

		headView = (CircleImageView) findViewById(R.id.civ_head);
		bigTextDesc = (TextView) findViewById(R.id.bigText_desc);
		AvatarLoader.loadAvatar(this, headView);

		waveView = (DynamicWave) findViewById(R.id.dw_wave_view);

		bigText = (TextView) findViewById(R.id.bigText);
		smallText = (TextView) findViewById(R.id.smallText);
		// The two texts start hidden and are only shown by code outside this method.
		bigText.setVisibility(View.INVISIBLE);
		smallText.setVisibility(View.INVISIBLE);

		gifView = (GifView) findViewById(R.id.gifView);
		View backView = findViewById(R.id.left);
		// Widens the back button's touch area by 100 on every side.
		ViewUtil.expandTouchArea(backView, 100, 100, 100, 100);
		backView.setOnClickListener(new BackClickListener(this));

		calendarView = (CalendarView) findViewById(R.id.cv);
		calendarView.setCount(120);
		calendarView.setListener(new CalendarSelectListener(this));

		coinSound = new CoinSoundPlayer(this.getApplicationContext(),
				R.raw.shake_coin);

		bottomMsg = (TextView) findViewById(R.id.bottomMsg);

		// The sign-in request is sent as soon as the views are wired, so it runs every time the
		// activity is created.
		requestSignIn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops Volley from delivering either response to listeners that still hold
		// this destroyed activity. Nulling the fields keeps later checks from reusing them.
		if (coinSound != null) {
			coinSound.release();
		}
		if (signInRequest != null)
			signInRequest.cancel();
		signInRequest = null;
		
		if (signedDatesRequest != null)
			signedDatesRequest.cancel();
		signedDatesRequest = null;
		
	} 
	/**
	 * Only plays the coin sound. It depends on coinSound, which is created in initViews.
	 */
	final void playCoinAnimation() {
		coinSound.play();
	}  

	/**
	 * Position 1 puts the drawable on the left, 2 on top, 3 on the right and 4 on the bottom. Any
	 * other value leaves the view's drawables unchanged.
	 */
	final void setDrawableAt(TextView view, int drawableId, int position) {
		Drawable img = getResources().getDrawable(drawableId);
		// setCompoundDrawables uses the drawable's own bounds, so without this call the image
		// would have an empty size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		switch (position) {
		case 1:
			view.setCompoundDrawables(img, null, null, null);
			break;
		case 2:
			view.setCompoundDrawables(null, img, null, null);
			break;
		case 3:
			view.setCompoundDrawables(null, null, img, null);
			break;
		case 4:
			view.setCompoundDrawables(null, null, null, img);
			break;
		}
	}

	/**
	 * Only one sign-in request is kept. Any earlier one goes through cancel() before it is replaced.
	 */
	private void requestSignIn() {
		if (signInRequest != null)
			signInRequest.cancel(); 
		signInRequest = null; 
		String siginInUrl = SignInUrlBuilder.buildSignInUrl(PageExtra.getUid(),
				PageExtra.getUserName(), PhoneUtil.getVersionName(this.getApplicationContext()));
		Log.v(TAG, siginInUrl);
		signInRequest = new com.android.volley.toolbox.StringRequest(siginInUrl,
				new SignInSuccessListener(this), new SignInErrorListener(this));

		// A new request queue is created for this call rather than shared with the signed-dates
		// request.
		com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(signInRequest);
	}

	public static class SignInUrlBuilder {
		/**
		 * The pkey hash input is uid, username, site id, the platformSource value "1", version,
		 * time and a fixed suffix, joined in that order. The same values also go into the
		 * parameters.
		 */
		public static String buildSignInUrl(String uid, String username, String version) {
			String time = DateUtil.formatDate(new Date());
			String sitekey = getSiteId();
			String pkey = HashUtil.hash(uid + username + sitekey + "1" + version + time
					+ "SIGN_SALT_PLACEHOLDER");
			Map<String, String> paras = new HashMap<String, String>();
			paras.put("uid", uid);
			paras.put("siteID", sitekey);
			paras.put("username", username);
			paras.put("platformSource", "1");
			paras.put("version", version);
			paras.put("time", time);
			paras.put("pkey", pkey);
			// A fresh random long makes the URL differ on every call, even within the same
			// formatted time.
			paras.put("random", String.valueOf(new Random().nextLong()));

			// The base comes from the "locationapi" property and the path from "GET_SIGN_IN". Both
			// must be present in the loaded configuration.
			return UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("locationapi")
					+ ConfigManager.getInstance().getProperties().getProperty("GET_SIGN_IN"), paras);
		}

		/**
		 * Unlike the sign-in URL, username is in neither the hash input nor the parameters. The
		 * date range is sent as startDate and endDate.
		 */
		public static String buildSignedDatesUrl(String uid, String fromDate,
				String toDate, String version) {
			String time = DateUtil.formatDate(new Date());
			String sitekey = getSiteId();
			String pkey = HashUtil.hash(uid + sitekey + "1" + version + time
					+ "SIGN_SALT_PLACEHOLDER");
			Map<String, String> paras = new HashMap<String, String>();
			paras.put("uid", uid);
			paras.put("siteID", sitekey);
			paras.put("startDate", fromDate);
			paras.put("endDate", toDate);
			paras.put("platformSource", "1");
			paras.put("version", version);
			paras.put("time", time);
			paras.put("pkey", pkey);
			paras.put("random", String.valueOf(new Random().nextLong()));

			return UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("locationapi")
					+ ConfigManager.getInstance().getProperties().getProperty("GET_SIGNED_DATE"), paras);
		}
	}

	@SuppressLint("SimpleDateFormat")
	final void requestSignedDates() {
		if (signedDatesRequest != null)
			signedDatesRequest.cancel();
		signedDatesRequest = null;
		Calendar today = Calendar.getInstance();
		Calendar firstDate = Calendar.getInstance();
		// Only the day of month changes, so for a request on the 17th the range is day 01 to day
		// 17 of the same month.
		firstDate.set(Calendar.DATE, 1);
		// Both ends are formatted in the device's default time zone as year-month-day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String fromDate = format.format(new Date(firstDate.getTimeInMillis()));
		String toDate = format.format(new Date(today.getTimeInMillis()));
		Log.v(TAG, String.format("from %s to %s.", fromDate, toDate));
		String signedDatesUrl = SignInUrlBuilder.buildSignedDatesUrl(
				PageExtra.getUid(), fromDate, toDate,
				PhoneUtil.getVersionName(this.getApplicationContext()));
		Log.v(TAG, signedDatesUrl);
		signedDatesRequest = new com.android.volley.toolbox.StringRequest(signedDatesUrl,
				new SignedDatesSuccessListener(this), new SignedDatesErrorListener(
						this));
		com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(signedDatesRequest);
	} 
	protected static final CharSequence signInFailMessage = "签到失败,请重试";

	/**
	 * Returns "1" unless BaseApplication.domain matches one of the listed suffixes, which map to
	 * ids 2 through 9. The id goes into both the hash and the siteID parameter.
	 */
	public static String getSiteId() {
		String id="1";
		if (BaseApplication.domain == "@school1.example")
			id = "1";
		 else if (BaseApplication.domain == "@school2.example")
			id = "2";
		else if (BaseApplication.domain == "@school3.example")
			id = "3";
		else if (BaseApplication.domain == "@school4.example")
			id = "4";
		else if (BaseApplication.domain == "@school5.example")
			id = "5";
		else if (BaseApplication.domain == "@school6.example")
			id = "6";
		else if (BaseApplication.domain == "@school7.example")
			id = "7";
		else if (BaseApplication.domain == "@school8.example")
			id = "8";
		else if (BaseApplication.domain == "@school9.example")
			id = "9"; 
		return id;
	}

}
