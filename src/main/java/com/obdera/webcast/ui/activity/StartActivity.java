/*
 * Hosts a web-based live-class entry page in a WebView and links it to native screens. onCreate
 * starts a background service once per process and stores a client-info JSON string in AppConfig.
 * It then signs the user name, session id, domain, key and current time into a token and loads the
 * signed entry URL. The page calls back through JavaScript interfaces. setUserInfo stores the user
 * in AppConfig, starts a socket service and, when the page's signature matches one computed
 * locally, opens Welcome for a result whose code picks a toast. onPause and onResume add on-screen
 * seconds to AppConfig.totalTime and save it.
 */
package com.obdera.webcast.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obdera.frame.analysis.AppService;
import com.obdera.frame.config.ThemeConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.webcast.R;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.config.ApiUrl;
import com.obdera.webcast.util.CryptoHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends Activity {

	private String userName;
	private String sessionId;
	private String domain;
	private String loginTime;
	/**
	 * Set in onCreate and onResume; onPause subtracts it from pauseTime to get the seconds spent
	 * on screen.
	 */
	private long startTime;// 记录时间
	private long pauseTime;
	/**
	 * Static, so it outlives recreation of this activity within the process and AppService is
	 * started from the first onCreate only.
	 */
	private static boolean serviceStarted = false;
	/**
	 * Appended both to the URL token in onCreate and to the expected signature in setUserInfo, so
	 * both computations depend on this same value.
	 */
	private String secretKey = "YOUR_SECRET_KEY";// 加密密钥
	private WebView webView = null;
	/**
	 * Time of the last "1" message handled by JsBridge; starting at 0 means the first such message
	 * always shows the toast.
	 */
	private long lastBackPressTime = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = new Date().getTime();// 初始界面的开始时间
		if (!serviceStarted) {
			startService(new Intent(this, AppService.class));
			serviceStarted = true;
		}
		setContentView(R.layout.activity_start);

		webView = (WebView) findViewById(R.id.living_web);
		// 设置标题栏
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
		navigationBar.setBackgroundColor(ThemeConfig.navigationBarColor);
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText("我的直播");
		TextView barLeft = (TextView) findViewById(R.id.bar_left);
		barLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When offline only the dialog appears: the WebView is not configured, no URL is loaded
		// and ImageLoader is not initialised.
		if (!NetUtil.isNetworkAvailable(this)) {
			showNetworkErrorDialog("当前网络不可用，请检查网络设置");
		} else {
			// 统计
			String osversion = android.os.Build.VERSION.RELEASE;// 手机系统版本
			String mobile_model = android.os.Build.MODEL; // 手机型号
			String version = "";// 产品版本号
			String app_Name = "";// app名称
			String imei = "";
			// getPackageManager()获取安装在你手机上的应用包的信息
			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				// 版本号
				version = packageInfo.versionCode + "";
				app_Name = (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
				// 获取手机设备唯一标识
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// getDeviceId can throw SecurityException without phone permission; the catch
				// resets imei to "" so the JSON below is still built.
				imei = telephonyManager.getDeviceId();
			} catch (PackageManager.NameNotFoundException | SecurityException e) {
				e.printStackTrace();
				imei = "";
			}
			// Built by plain concatenation, e.g. {"platform":"<model>",...,"client_type":1,...};
			// client_type is the only unquoted value.
			AppConfig.clientInfo = "{\"platform\":\"" + mobile_model + "\",\"appName\":\"" + app_Name
					+ "\",\"OS\":\"android\",\"OS_version\":\"" + osversion + "\",\"client_type\":" + 1
					+ ",\"client_version\":\"" + version + "\",\"deviceID\":\"" + imei + "\"}";
			// 设置WebSettings处理http请求
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSupportMultipleWindows(true);
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			// 获取传递过来的参数
			Intent intent = getIntent();
			userName = intent.getStringExtra("uname");
			sessionId = intent.getStringExtra("sid");
			// Published globally so other screens can read the session id.
			AppConfig.sid = sessionId;
			String deviceId = intent.getStringExtra("deviceId");
			domain = intent.getStringExtra("domain");
			// Falls back to "chinaacc" when the extra is missing or empty.
			if (StringUtil.isEmpty(domain)) {
				domain = "chinaacc";
			}

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Exposes this activity's @JavascriptInterface methods (setUserInfo, getAppVer,
			// startCall) to page script as window.StartActivity.
			webView.addJavascriptInterface(this, "StartActivity");
			// The same timestamp goes into the token and the t parameter, so both describe one
			// moment.
			long currentTime = new Date().getTime();
			// Input order is userName, sessionId, domain, secretKey, time; e.g. "a", "b",
			// "chinaacc" give "abchinaacc" followed by the key and the millisecond time.
			String token = CryptoHelper.sign(userName + sessionId + domain + secretKey + currentTime, 16);
			// Only userName and sid are URI-encoded; gotoUrl and domain are inserted as they are.
			String URL = ApiUrl.entryUrl + "?gotoURL=" + ApiUrl.gotoUrl + "&userName=" + Uri.encode(userName) + "&t=" + currentTime
					+ "&domain=" + domain + "&sid=" + Uri.encode(sessionId) + "&key=" + token;
			webView.loadUrl(URL);

			// An empty anonymous object, so window.demo exposes no callable methods.
			webView.addJavascriptInterface(new Object() {
			}, "demo");

			// Page script calls getExitValue.jsMethod(...) to request back navigation or exit.
			webView.addJavascriptInterface(new JsBridge(this), "getExitValue");

			// 初始化ImageLoader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024).memoryCache(new WeakMemoryCache()).diskCacheSize(50 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)).build();
			// Initialises the global ImageLoader with the config built above: 3 threads, MD5-named
			// disk cache of 50 MB and at most 100 files, LIFO task order, and 5 s connect and 30 s
			// read timeouts.
			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 网络不可用提示
	 * 
	 * @param msg
	 */
	private void showNetworkErrorDialog(String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(msg).setTitle("提示")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						Intent intent;
						// Above SDK 10 the standard wireless-settings action is used; older
						// systems open the WirelessSettings component directly.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		b.create().show();

	}

	/**
	 * 获取用户已登录app的用户信息
	 * 
	 * @param stuid
	 * @param studomain
	 * @param stuname
	 * @param stuSign
	 */
	@JavascriptInterface
	public void setUserInfo(String stuid, String stuname, String studomain, String stuNickname, String stuLoginTime,
			String stuSign, String stuKey) {

		// 启动长连接服务
		startSocketService();

		// Called from page script on a WebView background thread; the AppConfig fields are written
		// before the signature check, so they are kept even when it fails.
		AppConfig.userName = stuname;
		AppConfig.nickname = stuNickname;
		// An empty or null nickname falls back to the user name.
		if (AppConfig.nickname == null || AppConfig.nickname.equals("")) {
			AppConfig.nickname = AppConfig.userName;
		}

		AppConfig.stuDomain = studomain;
		AppConfig.userId = stuid;
		loginTime = stuLoginTime;
		AppConfig.courseCode = stuKey;
		// The expected signature covers id, domain, login time, name, key and course key in that
		// order; only an exact match opens Welcome, with request code 1, which onActivityResult
		// checks.
		String key = CryptoHelper.sign(
				AppConfig.userId + AppConfig.stuDomain + stuLoginTime + AppConfig.userName + secretKey + stuKey, 16);
		if (key.equals(stuSign)) {
			Logger.log("request", "Welcome");
			Intent intent = new Intent(StartActivity.this, Welcome.class);
			intent.putExtra("loginTime", stuLoginTime);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * JS 调用获取版本号
	 */
	@JavascriptInterface
	public int getAppVer() {
		// Fixed bridge version reported to the page.
		return 2;
	}

	private void startSocketService() {
		// The action is limited to this app's package, so only a service declared here can match
		// it.
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.app.websocketServer");
		serviceIntent.setPackage(getPackageName());
		startService(serviceIntent);
	}

	@JavascriptInterface
	public void startCall(String serviceBund) {
		// Builds a dial intent for the given number, but starts it only when CALL_PHONE is
		// granted; otherwise the call does nothing.
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + serviceBund));
		if (StartActivity.this.checkSelfPermission(
				android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			startActivity(phoneIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Result codes 2 to 5 from Welcome mean removed from the classroom, logged in elsewhere,
		// request error and connection error; any other code shows nothing.
		if (requestCode == 1) {
			if (resultCode == 2) {
				Toast.makeText(this, "你被请出了该教室!!!", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 3) {
				Toast.makeText(this, "你的帐户在其他地方登录!!!", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 4) {
				Toast.makeText(this, "请求异常!!!", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 5) {
				Toast.makeText(this, "长连接连接异常!!!", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("初始界面的onDestroy方法");

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Example: startTime 10000 and pauseTime 75500 add 65 seconds, because integer division
		// drops the 500 ms.
		pauseTime = new Date().getTime();
		// 总时间
		AppConfig.totalTime = AppConfig.totalTime + (pauseTime - startTime) / 1000;
		SharedPreferences share = getSharedPreferences(AppConfig.spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("totalTime", String.valueOf(AppConfig.totalTime));
		System.out.println("初始界面的onPause方法____总时间：" + AppConfig.totalTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// runSP holds the run tag, "#" and the pause time formatted as yyyy-MM-dd HH:mm.
		edit.putString("runSP", DeviceInfo.getRunTag(StartActivity.this) + "#" + formatter.format(pauseTime));
		// commit writes synchronously before the activity leaves the foreground.
		edit.commit();

		MobclickAgent.onPageEnd("StartActivity");
		MobclickAgent.onPause(this);
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("初始界面的onResume方法");
		// Resets the start so the next onPause counts only this visible period.
		startTime = new Date().getTime();
		MobclickAgent.onPageStart("StartActivity");
		MobclickAgent.onResume(this);
		webView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of moving back in the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bridge object registered as getExitValue; it reads and writes the outer activity's webView
	 * and lastBackPressTime.
	 */
	private class JsBridge {
		Context context;

		public JsBridge(Context cxt) {
			context = cxt;
		}

		/**
		 * js调用此方法来使用native方法
		 * 
		 * @param msg
		 */
		@JavascriptInterface
		public void jsMethod(String msg) {

			// "0" posts goBack to the WebView's thread, because bridge calls arrive on a
			// background thread; any other message except "1" is ignored.
			if (msg.equals("0")) {// 网页后退
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.goBack();
					}
				});

			} else if (msg.equals("1")) {// 再按一次退出程序

				long currentTime = System.currentTimeMillis();
				// Two "1" messages within 2 seconds exit: with lastBackPressTime 5000, a message
				// at 6200 (1200 ms later) finishes, while one at 7500 shows the toast again and
				// resets the timer.
				if (currentTime - lastBackPressTime > 2 * 1000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					StartActivity.this.finish();
					// After finishing the activity, ends the whole process, including any services
					// running in it.
					System.exit(0);
				}
			}
		}
	}

}
