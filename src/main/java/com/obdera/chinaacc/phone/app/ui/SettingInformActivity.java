/*
 * Message notification settings screen. InformSettingView, created in createContentView, loads the
 * saved settings in initData and installs its own listeners. The back button closes the screen.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

import com.obdera.chinaacc.phone.app.view.InformSettingView;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;

/**
 * 消息通知界面
 * 
 * 
 */
public class SettingInformActivity extends BaseUIActivity {
	/**
	 * Set in createContentView; the later hooks depend on it.
	 */
	private InformSettingView informView;

	@Override
	protected View createContentView() {
		informView = new InformSettingView(SettingInformActivity.this);
		return informView.getContentView();
	}

	@Override
	protected void initData() {

		informView.loadSettings();
	}

	@Override
	protected void setListeners() {
		informView.setListeners();
	}

	@Override
	protected void initTitleBar() {
		titleBar.initButtons();
		titleBar.setTitle("消息设置");
	}

	/**
	 * 返回按键的处理事件，退出当前界面
	 */
	@Override
	protected void onBackClick() {
		finish();
	}

}
