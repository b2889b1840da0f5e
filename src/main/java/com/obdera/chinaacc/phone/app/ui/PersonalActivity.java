/*
 * Personal-center tab. It inserts a LinearLayout into the root layout and rebuilds it on each
 * resume: signed-in users see their avatar, name and info, fetched online or taken from saved
 * data; others see the default logo with login and register buttons. A local broadcast for
 * net-connected goes to PersonalNetReceiver, and a global "personalActivity" broadcast triggers a
 * rebuild. Both receivers are unregistered in onDestroy. The back key is blocked.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.receiver.NetStateReceiver;
import com.obdera.chinaacc.phone.app.ui.fragment.PersonalFragment;
import com.obdera.chinaacc.phone.app.ui.widget.panel.ConnectionWidget;
import com.obdera.chinaacc.phone.app.ui.widget.panel.InfoWidget;
import com.obdera.chinaacc.phone.app.ui.widget.panel.LoginWidget;
import com.obdera.chinaacc.phone.app.ui.widget.panel.UserWidget;
import com.obdera.chinaacc.phone.app.util.AvatarLoader;
import com.obdera.chinaacc.phone.app.util.UserInfoLoader;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * 个人中心
 */
public class PersonalActivity extends BaseTitleActivity {

	UserWidget userPanel;
	LoginWidget loginPanel;
	LinearLayout contentLayout;
	InfoWidget infoPanel;
	ConnectionWidget connectionView;
	private PersonalReceiveBroadCast personalReceiver;
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Set to true after an online info load, and set to false by the "personalActivity" broadcast
	 * before it rebuilds the view.
	 */
	private boolean refreshAvatar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我的");
		leftButton().setVisibility(View.GONE);
		connectionView = new ConnectionWidget(this);
		localBroadcastManager = LocalBroadcastManager
				.getInstance(getApplicationContext());// 实例化
		// localBroadcastManager must be assigned before this registration uses it.
		registerNetReceiver();
		contentLayout = new LinearLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(lp);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		infoPanel = new InfoWidget(this);
		// contentLayout and infoPanel already exist here, so a broadcast that arrives at once can
		// safely call refreshUserView.
		registerPersonalReceiver();
		// The root view must be a LinearLayout whose first child is also a LinearLayout with at
		// least one child. Otherwise the casts or the insert at index 1 throw.
		LinearLayout root = (LinearLayout) ViewUtil.getRootView(this);
		LinearLayout contentPanel = (LinearLayout) root.getChildAt(0);
		contentPanel.addView(contentLayout, 1);
		addFragment(new PersonalFragment());
	}

	/**
	 * A new InfoWidget is built and contentLayout is emptied first, so repeated resumes replace
	 * the views instead of stacking them. Both branches add the header and item 0.
	 */
	private void refreshUserView() {
		infoPanel = new InfoWidget(this);
		contentLayout.removeAllViews();
		boolean isLogin = PageExtra.isLoggedIn();
		if (isLogin) {
			AvatarLoader.loadAvatar(this, infoPanel.getAvatarView());
			userPanel = new UserWidget(this);
			userPanel.getNameView().setText(PageExtra.getUserName());
			// Online, UserInfoLoader fills the info view. Offline, the previously saved info text
			// is shown instead.
			if (NetUtil.isConnected(context)) {
				UserInfoLoader.load(context, userPanel.getInfoView());
				refreshAvatar = true;
			} else {
				userPanel.getInfoView().setText(UserInfoLoader.getSavedInfo());
			}
			infoPanel.getInfoLayout().addView(userPanel.getView());
			contentLayout.addView(infoPanel.getHeaderView());
			contentLayout.addView(infoPanel.getItemView(0));
		} else {
			infoPanel.getAvatarView().setImageResource(R.drawable.phone_my_logo);
			loginPanel = new LoginWidget(this);
			infoPanel.getInfoLayout().addView(loginPanel.getView());
			loginPanel.getLoginButton().setOnClickListener(loginClickListener);
			loginPanel.getRegisterButton().setOnClickListener(registerClickListener);
			contentLayout.addView(infoPanel.getHeaderView());
			contentLayout.addView(infoPanel.getItemView(0));
		}
	}

	/**
	 * 网络状态接收器
	 */
	BroadcastReceiver netReceiver = new PersonalNetReceiver(this);

	/**
	 * 注册网络状态接收器
	 */
	private void registerNetReceiver() {
		// 1.实例化BroadcastReceiver子类 &
		// 2.实例化IntentFilter
		IntentFilter intentFilter = new IntentFilter(
				NetStateReceiver.ACTION_NET_CONNECTED);
		// 3.调用LocalBroadcastManager的registerReceiver()方法进行动态注册
		localBroadcastManager.registerReceiver(netReceiver, intentFilter);

	}

	/**
	 * 用户信息修改监听器
	 */
	public class PersonalReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The match ignores case. Any other action leaves the view alone.
			if (action.equalsIgnoreCase("personalActivity")) {
				refreshAvatar = false;
				refreshUserView();
			}

		}
	}

	/**
	 * 注册用户信息修改监听器
	 */
	private void registerPersonalReceiver() {
		personalReceiver = new PersonalReceiveBroadCast();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("personalActivity");
		// This receiver is registered through the activity itself, not the local manager, so it
		// must be unregistered with unregisterReceiver.
		registerReceiver(personalReceiver, myIntentFilter);
	}

	/**
	 * 网络监听处理
	 */
	protected void onNetConnected() {
		Log.d(NetStateReceiver.TAG, "onNetConnected");
		// The connection widget reloads with this activity as its context.
		connectionView.reload(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The connection check and the user view rebuild run on every resume, after
		// super.onResume.
		connectionView.checkConnection();
		refreshUserView();
	}

	/**
	 * 重写OnKeyDown方法，屏蔽系统的返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so the default back handling does not run for this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 取消广播侦听器
		super.onDestroy();
		// Each receiver is unregistered through the same mechanism that registered it: the local
		// manager for netReceiver, and the activity for personalReceiver.
		if (netReceiver != null) {
			// 4.取消注册
			localBroadcastManager.unregisterReceiver(netReceiver);
		}
		if (personalReceiver != null) {
			unregisterReceiver(personalReceiver);
		}
	}

	/**
	 * 登录
	 */
	private View.OnClickListener loginClickListener = new PersonalLoginClickListener(this);

	/**
	 * 注册
	 */
	private View.OnClickListener registerClickListener = new PersonalRegisterClickListener(this);
}
