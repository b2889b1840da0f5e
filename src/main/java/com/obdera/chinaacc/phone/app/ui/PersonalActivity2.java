package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.analytics.EventLogger;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.receiver.NetStateReceiver;
import com.obdera.chinaacc.phone.app.request.Request;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.util.AvatarLoader;
import com.obdera.chinaacc.phone.app.util.BaseClickListener;
import com.obdera.chinaacc.phone.app.util.GuideHelper;
import com.obdera.chinaacc.phone.app.util.MsgContentObserver;
import com.obdera.chinaacc.phone.app.ui.clock.PersonalClockActivity;
import com.obdera.chinaacc.phone.app.ui.fragment.HomeFragment;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.chinaacc.phone.app.ui.widget.RedPointImageView;
import com.obdera.chinaacc.phone.app.ui.widget.holder.RecommendHolder;
import com.obdera.chinaacc.phone.download.ui.DownloadDetailActivity;
import com.obdera.chinaacc.phone.exam.ui.ErrorExamActivity;
import com.obdera.chinaacc.phone.exam.ui.StoreExamActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.faq.util.ClickUtil;
import com.obdera.chinaacc.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.phone.jpush.JpushUtils;
import com.obdera.chinaacc.phone.jpush.MsgActivity;
import com.obdera.chinaacc.phone.user.ui.ChatWebActivity;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.jpush.core.PushHistoryManager;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.log.Logger;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人主页
 * 
 * 整体:
 * <br/>抽取的属性和行为有:个人中心展现的界面以及基本操作
 * <br/>  在个人主页上就有用户的信息展示，包括用户名、用户等级、关注的内容、提的问题等等。
 * <br/>这个拿来当做一个界面类，属性就是用户的信息，行为就是对用户信息的界面展现，和部分内容的逻辑处理
 * 
 * 类间关系：
 * <br/>BaseFragmentActivity是基类,子类继承父类
 * <br/>ConfirmDialog为需要的对话框类
 * <br/>Request为需要的请求类
 */
public class PersonalActivity2 extends BaseFragmentActivity {

	/**
	 * Registered through the activity's own registerReceiver rather than the local manager,
	 * because PersonalModifyActivity announces changes with a plain
	 * sendBroadcast("personalActivity"). A receiver registered only with LocalBroadcastManager
	 * would not hear it.
	 */
	private PersonalReceiveBroadCast personalReceiver;
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Every instance of this activity gets its own receiver instance.
	 */
	BroadcastReceiver broadcastReceiver = new PersonalBroadcastReceiver(this);

	/** 聊天入口按钮 */
	RedPointImageView chatButton;
	/** 联系我们入口按钮 */
	RedPointImageView contactButton;
	/** 登陆按钮 */
	ImageView loginButton;
	/** 用户名 */
	TextView userName;
	/** 个人信息按钮 */
	TextView personInfoButton;
	/** 登出按钮 */
	TextView logoutButton;
	/** 用户头像 */
	ImageView userAvatar;

	LinearLayout personInfoLayout;
	/** 关注课程入口菜单 */
	LinearLayout attentionLayout;
	/** 我的闹钟入口菜单 */
	LinearLayout clockLayout;
	/** 离线下载入口菜单 */
	LinearLayout downloadLayout;
	/** 问答精灵入口菜单 */
	LinearLayout questionLayout;
	/** 我的错题入口菜单 */
	LinearLayout errorExamLayout;
	/** 课程收藏入口菜单 */
	LinearLayout storeLayout;
	/** 账户安全入口菜单 */
	LinearLayout accountSafeLayout;
	/** 软件设置菜单 */
	LinearLayout settingsLayout;
	/** 我的账户菜单 */
	LinearLayout accountLayout;
	/** 我的优惠券菜单 */
	LinearLayout couponLayout;
	/** 我的消息菜单 */
	LinearLayout messageLayout;
	/** 应用推荐 */
	LinearLayout recommendLayout;
	/** 问答红点图标 */
	ImageView redAskIcon;
	/** 消息红点 */
	RedPointImageView messagePoint;
	/** 历史消息内容变更观察者 */
	HistoryObserver historyObserver;
	private MsgContentObserver msgObserver;
	private boolean needLoadVipLevel = true;
	Handler observerHandler;
	Handler refreshHandler = new PersonalRefreshHandler(this);

	/**
	 * 设置布局
	 */
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_personal);
	}

	/**
	 * 初始化广播接收器和消息观察者
	 */
	@Override
	protected void initData() {
		this.localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		initReceiver();
		localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(PersonalBroadcastReceiver.ACTION));
		registerObservers();
	}
	
	/**
	 * 查找这个Activity中的所有视图
	 */
	@Override
	protected void initViews() {
		userAvatar = (ImageView) findViewById(R.id.iv_user_touxiang);
		chatButton = (RedPointImageView) findViewById(R.id.iv_zxdy);
		contactButton = (RedPointImageView) findViewById(R.id.iv_lxwm);
		loginButton = (ImageView) findViewById(R.id.iv_btn_login);
		userName = (TextView) findViewById(R.id.tv_user_name);
		personInfoButton = (TextView) findViewById(R.id.tv_btn_user_personInfo);
		logoutButton = (TextView) findViewById(R.id.btn_log_out);
		personInfoLayout = (LinearLayout) findViewById(R.id.ll_person_info_layout);
		attentionLayout = (LinearLayout) findViewById(R.id.ll_gz);
		clockLayout = (LinearLayout) findViewById(R.id.ll_nz);
		downloadLayout = (LinearLayout) findViewById(R.id.ll_xz);
		questionLayout = (LinearLayout) findViewById(R.id.ll_dy);
		errorExamLayout = (LinearLayout) findViewById(R.id.ll_ct);
		storeLayout = (LinearLayout) findViewById(R.id.ll_sc);
		accountSafeLayout = (LinearLayout) findViewById(R.id.ll_zhaq);
		settingsLayout = (LinearLayout) findViewById(R.id.ll_sz);
		accountLayout = (LinearLayout) findViewById(R.id.ll_zh);
		couponLayout = (LinearLayout) findViewById(R.id.ll_djq);
		messageLayout = (LinearLayout) findViewById(R.id.ll_xx);
		messagePoint = (RedPointImageView) findViewById(R.id.custom_msg);
		recommendLayout = (LinearLayout) findViewById(R.id.ll_app_recommend);
		redAskIcon = (ImageView) findViewById(R.id.iv_red_ask);

		addRecommendView(recommendLayout);
		//显示帮助弹层
		GuideHelper.showGuide(this, R.drawable.my_prompt_text, "personal_guide", 140);
	}
	
	/**
	 * 重新载入用户信息
	 */
	private void refreshUserInfo() {
		// The message red point is refreshed before the login check, so it updates whether or not
		// a user is logged in.
		this.updatePointVisible();
		if (AppConfig.isLogin()) {
			// This fires a network request on every resume while logged in. The badge below is
			// drawn from the stored preference value, not from this request's reply.
			this.loadVipLevel();
			this.personInfoLayout.setVisibility(View.VISIBLE);
			this.userName.setText(AppConfig.getUserName());
			this.loginButton.setVisibility(View.GONE);
			this.logoutButton.setVisibility(View.VISIBLE);
			String vipLevel = AppPreferences.getInstance()
					.getVipLevel(AppConfig.getUid());
			// Badge rule: null, empty or "0" shows no icon, and "1", "2" and "3" pick their own
			// icons. Any other value leaves whatever drawable was set before.
			if (vipLevel != null && !"".equals(vipLevel)) {
				if ("0".equals(vipLevel)) {
					userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else if ("1".equals(vipLevel)) {
					userName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
							.getDrawable(R.drawable.me_icon_yk), null);
				} else if ("2".equals(vipLevel)) {
					userName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
							.getDrawable(R.drawable.me_icon_jk), null);
				} else if ("3".equals(vipLevel)) {
					userName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
							.getDrawable(R.drawable.me_icon_bjk), null);
				}
			} else {
				userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// The avatar is only loaded for a logged-in user. Logged-out users get the fixed
			// placeholder below.
			AvatarLoader.loadAvatar(this, this.userAvatar);
		} else {
			this.personInfoLayout.setVisibility(View.GONE);
			this.loginButton.setVisibility(View.VISIBLE);
			this.logoutButton.setVisibility(View.GONE);
			this.userAvatar.setImageResource(R.drawable.buffer_smile);
		}
	}

	/**
	 * 给各个视图加上事件监听事件
	 * 将点击事件抽象为一个事件监听器的类中
	 */
	@Override
	protected void setListeners() {
		MenuClickListener clickListener = new MenuClickListener(this);
		chatButton.setOnClickListener(clickListener);
		contactButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		personInfoButton.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		attentionLayout.setOnClickListener(clickListener);
		clockLayout.setOnClickListener(clickListener);
		downloadLayout.setOnClickListener(clickListener);
		questionLayout.setOnClickListener(clickListener);
		errorExamLayout.setOnClickListener(clickListener);
		storeLayout.setOnClickListener(clickListener);
		accountSafeLayout.setOnClickListener(clickListener);
		settingsLayout.setOnClickListener(clickListener);
		accountLayout.setOnClickListener(clickListener);
		couponLayout.setOnClickListener(clickListener);
		messageLayout.setOnClickListener(clickListener);
	}

	/**
	 * 注册推送历史的内容观察者
	 */
	@Override
	protected void loadData() {
		// Observer callbacks are delivered through this handler, and HistoryObserver posts message
		// 101 to it.
		this.observerHandler = new Handler(new PersonalHandlerCallback(this));
		//监听推送历史
		this.historyObserver = new HistoryObserver(this.observerHandler);
		String uriHistoryJpush = ConfigManager.getInstance().getProperties().getProperty(
				"URI_JPUSH_HISTORY");
		// With no configured URI, history changes are not watched. historyObserver is still
		// created and is unregistered in onDestroy.
		if (!TextUtils.isEmpty(uriHistoryJpush)) {
			this.getContentResolver().registerContentObserver(
					Uri.parse(uriHistoryJpush), true, this.historyObserver);
		} else {
			Logger.log("test", "URI_JPUSH_HISTORY is empty");
		}
	}
	
	/**
	 * 界面恢复时刷新聊天数和用户信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from login, logout or profile screens shows the
		// current state.
		refreshChatNum();
		refreshUserInfo();
	}


	/**
	 * 退出当前视图时调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.historyObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					this.historyObserver);
		}
		// Pairs with the registerReceiver call in initReceiver.
		unregisterReceiver(this.personalReceiver);
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		if (this.msgObserver != null) {
			this.getContentResolver().unregisterContentObserver(this.msgObserver);
		}
	}
	
	/**
	 * 添加应用推荐视图
	 */
	public void addRecommendView(LinearLayout layout) {
		// The holder's view is attached before loadData, so the data loads into a view that is
		// already in the layout.
		RecommendHolder recommendView = new RecommendHolder(this.context);
		layout.addView(recommendView.getView());
		recommendView.loadData();
	}
	
	/**
	 * 根据是否登录来决定动作
	 * 
	 * @param state
	 *            登录或是未登录
	 * @param cls
	 *            跳转的activity
	 */
	private void startActivityIfLogin(boolean state, final Class<?> cls) {
		// Callers pass true for entries that must open without a login check, such as login, chat,
		// info and settings. A false state shows the login prompt instead.
		if (state) {
			this.startTargetActivity(cls);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.show();
			ConfirmDialog.ConfirmDialogViews views = dialog.getViews();

			views.messageText.setText("请先登录");
			views.confirmButton.setText("登录");
			dialog.setOnConfirmListener(new LoginDialogListener(this, dialog, cls));
		}

	}
	
	/**
	 * 启动目标activity
	 */
	private void startTargetActivity(Class<?> cls) {
		// Only login and chat receive the "from"="personal" extra.
		if (cls.equals(LoginActivity.class) || cls.equals(ChatWebActivity.class)) {
			Intent intent = new Intent(this, cls);
			intent.putExtra("from", "personal");
			startActivity(intent);
		} else {
			this.startActivity(new Intent(this, cls));
		}
	}

	/**
	 * 消息页返回后刷新红点
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 201 is the one used for MsgActivity in MenuClickListener.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 201:
			this.updatePointVisible();
			break;
		default:
		}

	}
	
	/**
	 * 更新聊天次数
	 */
	public void refreshChatNum() {
		loadChatNum();
	}
	
	/**
	 * 更新红点可见性
	 */
	public void updatePointVisible() {
		int unReadNum = 0;
		for (PushMessage message : PushHistoryManager.getMessages(this)) {
			if (!message.isRead()) {
				unReadNum++;
			}
		}
		// The point shows as soon as at least one stored push message is unread.
		if (unReadNum != 0) {
			this.messagePoint.setPointVisible(true);
		} else {
			this.messagePoint.setPointVisible(false);
		}
	}

	/**
	 * 显示联系我们的拨号对话框
	 */
	public void showContactDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show();
		ConfirmDialog.ConfirmDialogViews views = dialog.getViews();
		views.messageText.setText("拨打010-55501234咨询");
		views.confirmButton.setText("呼叫");
		dialog.setOnConfirmListener(new CallDialogListener(this, dialog));
		
	}

	/**
	 * 登出
	 */
	final void logout() {
		if (this != null) {
			if (NetUtil.isNetworkAvailable(this)) {
				requestLogout();
			}
			// Local login data is cleared even when offline. The server logout request is sent
			// only when a network is available.
			clearLoginData(this);
			((ModelApplication) getApplication()).clearUserData();
		}
		this.startTargetActivity(LoginActivity.class);
	}

	/**
	 * 登出请求
	 */
	private void requestLogout() {
		Request request = new Request<>(
				SyncType.USER_OUT_LOGIN);
		request.setCallBack(new LogoutListener(this));
		request.execute();
	}

	/**
	 * 情况沙盒中登录信息，同时关闭下载线程
	 * 
	 * @param context
	 */
	public static void clearLoginData(Context context) {
		// Login flags are cleared outside the try block, so a failure while stopping services or
		// resetting push settings cannot leave the user marked as logged in.
		HomeFragment.cachedUserKey = "";
		AppConfig.setLoginFlag(false);
		AppConfig.setUid("");
		AppConfig.setSid("");
		AppConfig.setAutoLogin(false);
		AppConfig.setPhone("");
		AppConfig.setUserName("");
		try {
			EventLogger.release();
			context.stopService(new Intent(context, DownloadService.class));
			// The JPush alias and tags are reset so this device stops being addressed as the
			// former user.
			JPushInterface.setAlias(context, "", null);
			JPushInterface.setTags(context, new HashSet<String>(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is never passed to the superclass, so the default back handling never starts and
		// the activity stays open.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? false : super.onKeyDown(
				keyCode, event);
	}

	/**
	 * 获取用户VIP等级
	 */
	private void loadVipLevel() {
		Map<String, String> params = new HashMap<String, String>();
		String ltime = AppPreferences.getInstance().getLoginTime();
		String basekey = AppPreferences.getInstance()
				.getLoginKey();
		String time = DateUtil.format(new Date());
		String userId = AppConfig.getUid();
		String platFormSource = "1";
		String version = PhoneUtil.getVersionName(this.context);
		// Hash input order is userId, "1", version, time, basekey, then the configured key. For
		// example, uid "123" and version "2.0" start the input with "12312.0". The same time
		// string is sent as "time", so both must come from this one Date.
		String pkey = HashUtil.hash(userId + platFormSource + version + time + basekey
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
		params.put("ltime", ltime);
		params.put("time", time);
		params.put("platformSource", platFormSource);
		params.put("userID", userId);
		params.put("version", version);
		params.put("pkey", pkey);
		String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("GET_USER_VIPLEVEL");
		StringRequest req = new StringRequest(UrlUtil.buildUrl(url, params),
				new VipLevelListener(this),
				new VipLevelErrorListener(this));
		BaseApplication.getInstance().addToRequestQueue(req, null);
	}
	
	/**
	 * 获取未读聊天数量
	 */
	private void loadChatNum() {
		Map<String, String> params = new HashMap<String, String>();
		String uid = AppConfig.getUid();
		String deviceID = PhoneUtil.getDeviceId(this);
		// The sign covers the fixed prefix, uid, deviceID and fixed suffix in that order. The same
		// uid and deviceID go out as plain parameters.
		String key = HashUtil.hash("ACME" + uid + deviceID
				+ "YOUR_CHAT_SIGN_SECRET");
		params.put("uid", uid);
		params.put("deviceID", deviceID);
		params.put("sign", key);
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties()
				.getProperty("WEB_CHAT_NUM"), params);
		StringRequest req = new StringRequest(url, new ChatNumListener(this),
				new ChatNumErrorListener(this));
		BaseApplication.getInstance().addToRequestQueue(req, null);
	}
	
	private void registerObservers() {
		this.msgObserver = new PersonalMsgObserver(this, this, this.refreshHandler);
		// Loads the current state once before registering, so the screen does not wait for the
		// first change notification.
		this.msgObserver.load(this, this.refreshHandler);
		this.getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				this.msgObserver);
	}

	class MenuClickListener extends BaseClickListener {
		public MenuClickListener(Context context) {
			super(context);
		}

		@Override
		public void onClick(View view) {
			// Taps that come too quickly after the previous one are dropped.
			if (ClickUtil.isFastClick())
				return;
			switch (view.getId()) {
			case R.id.iv_zxdy://聊天菜单项
				startActivityIfLogin(true, com.obdera.chinaacc.phone.user.ui.ChatWebActivity.class);
				break;
			case R.id.iv_btn_login://登录按钮
				startActivityIfLogin(true, LoginActivity.class);
				break;
			case R.id.tv_btn_user_personInfo://用户信息菜单项
				startActivityIfLogin(true, PersonalInfoActivity.class);
				break;
			case R.id.iv_lxwm://联系我们按钮
				showContactDialog();
				break;

			case R.id.ll_zh://我的账户
				startActivityIfLogin(AppConfig.isLogin(), AccountActivity.class);
				break;
			case R.id.ll_djq://我的优惠券
				startActivityIfLogin(AppConfig.isLogin(), UserCouponActivity.class);
				break;
				
			case R.id.ll_xx://我的消息(收件箱)
				Intent intent = new Intent(PersonalActivity2.this,
						MsgActivity.class);
				// Request code 201 brings control back to onActivityResult, which refreshes the
				// red point.
				startActivityForResult(intent, 201);

				break;

			case R.id.ll_gz://关注的课程
				MobclickAgent.onEvent(PersonalActivity2.this.context,
						"tabmyMyTest");
				// The clicked flag is recorded on every tap, before the activity is opened.
				AppPreferences.getInstance().setCareExamClicked(
						true);
				startActivityIfLogin(true, MyExamActivity.class);
				break;
			case R.id.ll_nz://我的闹钟
				startActivityIfLogin(AppConfig.isLogin(), PersonalClockActivity.class);
				break;
			case R.id.ll_xz://我的下载
				logEvent("tabmyDownload");
				startActivityIfLogin(AppConfig.isLogin(),
						DownloadDetailActivity.class);
				break;
			case R.id.ll_dy://问答精灵
				logEvent("tabmyAnswer");
				// Ask messages are marked read before the login check, so this happens even when
				// the login prompt is shown.
				JpushUtils.updateAllAskMsgState(PersonalActivity2.this);
				startActivityIfLogin(AppConfig.isLogin(), FaqMainActivity.class);
				break;
			case R.id.ll_ct://我的错题
				startActivityIfLogin(AppConfig.isLogin(), ErrorExamActivity.class);
				break;
			case R.id.ll_sc://收藏的课程
				startActivityIfLogin(AppConfig.isLogin(), StoreExamActivity.class);
				break;
			case R.id.ll_zhaq://账户安全
				startActivityIfLogin(AppConfig.isLogin(), AccountSafeActivity.class);
				break;
			case R.id.ll_sz://设置
				startActivityIfLogin(true, SettingMainActivity.class);
				break;
			case R.id.btn_log_out://退出登录
				final ConfirmDialog dialog = new ConfirmDialog(
						PersonalActivity2.this);
				dialog.show();
				dialog.setOnConfirmListener(new LogoutDialogListener(PersonalActivity2.this, dialog));

				break;

			}
		}

	}

	/**
	 * 接收个人信息变更广播，重新获取VIP等级
	 */
	public class PersonalReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Action names are compared case-insensitively.
			if (intent.getAction().equalsIgnoreCase("personalActivity")) {
				PersonalActivity2.this.needLoadVipLevel = false;
				loadVipLevel();
			}

		}

	}

	private void initReceiver() {
		this.personalReceiver = new PersonalReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("personalActivity");
		registerReceiver(this.personalReceiver, filter);
	}
	
	/** 历史消息观察者 **/
	public class HistoryObserver extends ContentObserver {
		Handler handler;

		public HistoryObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Message 101 is sent for every change, including changes made by this process.
			this.handler.sendEmptyMessage(101);
			super.onChange(selfChange);
		}
	}

	/** Network back (the local NET_CONNECTED broadcast): the unread chat count is asked again. */
	static class PersonalBroadcastReceiver extends BroadcastReceiver {
		static final String ACTION = NetStateReceiver.ACTION_NET_CONNECTED;
		private final PersonalActivity2 activity;

		PersonalBroadcastReceiver(PersonalActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.refreshChatNum();
		}
	}

	/**
	 * The message observer's counts: the red point follows the push history, and unread FAQ answers
	 * ("ask" pushes) show the point on the FAQ entry.
	 */
	static class PersonalRefreshHandler extends Handler {
		private final PersonalActivity2 activity;

		PersonalRefreshHandler(PersonalActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.updatePointVisible();
			boolean unreadAsk = false;
			for (PushMessage message : PushHistoryManager.getMessages(activity)) {
				unreadAsk |= "ask".equals(message.getType()) && !message.isRead();
			}
			activity.redAskIcon.setVisibility(unreadAsk ? View.VISIBLE : View.GONE);
		}
	}

	/** Message 101: the push history changed. */
	static class PersonalHandlerCallback implements Handler.Callback {
		private final PersonalActivity2 activity;

		PersonalHandlerCallback(PersonalActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 101) {
				activity.updatePointVisible();
			}
			return true;
		}
	}

	/** The push history observer of this page. */
	static class PersonalMsgObserver extends MsgContentObserver {
		PersonalMsgObserver(PersonalActivity2 activity, Context context, Handler handler) {
			super(context, handler);
		}
	}

	/** "请先登录" confirmed: the login screen opens. */
	class LoginDialogListener implements ConfirmDialog.OnConfirmListener {
		private final ConfirmDialog dialog;

		LoginDialogListener(PersonalActivity2 activity, ConfirmDialog dialog, Class<?> target) {
			this.dialog = dialog;
		}

		@Override
		public void onConfirm() {
			dialog.dismiss();
			startTargetActivity(LoginActivity.class);
		}
	}

	/** The contact number is dialled. */
	static class CallDialogListener implements ConfirmDialog.OnConfirmListener {
		private final PersonalActivity2 activity;
		private final ConfirmDialog dialog;

		CallDialogListener(PersonalActivity2 activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onConfirm() {
			dialog.dismiss();
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01055501234")));
		}
	}

	/** Logout confirmed. */
	static class LogoutDialogListener implements ConfirmDialog.OnConfirmListener {
		private final PersonalActivity2 activity;
		private final ConfirmDialog dialog;

		LogoutDialogListener(PersonalActivity2 activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onConfirm() {
			dialog.dismiss();
			activity.logout();
		}
	}

	/** The server's logout answer, only logged: the local session is cleared either way. */
	static class LogoutListener implements Request.CallBack<Object> {
		LogoutListener(PersonalActivity2 activity) {
		}

		@Override
		public void onResult(Object result, String errorType) {
			Logger.info("PersonalActivity2", "logout: " + (errorType == null ? "ok" : errorType));
		}
	}

	/** The VIP level answer is stored; a changed level is drawn at once. */
	class VipLevelListener implements Response.Listener<String> {
		VipLevelListener(PersonalActivity2 activity) {
		}

		@Override
		public void onResponse(String response) {
			String level;
			try {
				level = new JSONObject(response).optString("level");
			} catch (Exception e) {
				return;
			}
			if (!level.equals(AppPreferences.getInstance().getVipLevel(AppConfig.getUid()))) {
				AppPreferences.getInstance().setVipLevel(AppConfig.getUid(), level);
				refreshUserInfo();
			}
		}
	}

	static class VipLevelErrorListener implements Response.ErrorListener {
		VipLevelErrorListener(PersonalActivity2 activity) {
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.error("PersonalActivity2", "vip level: " + error);
		}
	}

	/** The unread chat count shows as the red point on the chat button. */
	static class ChatNumListener implements Response.Listener<String> {
		private final PersonalActivity2 activity;

		ChatNumListener(PersonalActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			try {
				activity.chatButton.setPointVisible(new JSONObject(response).optInt("count") > 0);
			} catch (Exception e) {
				Logger.error("PersonalActivity2", "chat count: " + response);
			}
		}
	}

	static class ChatNumErrorListener implements Response.ErrorListener {
		ChatNumErrorListener(PersonalActivity2 activity) {
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.error("PersonalActivity2", "chat count: " + error);
		}
	}
}
