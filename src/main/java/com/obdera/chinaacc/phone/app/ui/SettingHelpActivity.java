/*
 * Help centre screen. HelpSettingView builds the content and sets its own listeners, and clicks on
 * the network check, cache clearing and debug buttons come back to onClick here.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.view.HelpSettingView;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

/**
 * 帮助设置
 */
public class SettingHelpActivity extends BaseUIActivity {

	@Override
	protected View createContentView() {
		helpView = new HelpSettingView(this);
		return helpView.getContentView();
	}

	@Override
	protected void initData() {

		// Writes thirteen numbered entries to the error log each time the data is initialised.
		for (int i = 0; i < 13; i++) {
			Logger.error(tag, "调试日志上传错误信息 " + i);
		}

	}

	private HelpSettingView helpView;

	@Override
	protected void setListeners() {
		helpView.setListeners();
	}

	@Override
	protected void initTitleBar() {
		titleBar.initButtons();
		titleBar.setTitle("帮助中心");
		helpView.updateDebugButton();
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first. The network check screen opens only while a
		// connection is up; otherwise a toast asks for one.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.online_check:
			if (NetUtil.isConnected(context)) {
				openActivity(NetWorkActivity.class);
			} else {
				Toast.makeText(context, "请先连接网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.clear_cache: {
			helpView.clearCache();
		}
			break;
		case R.id.debugButton:
			helpView.updateDebugButton();
			break;
		}
	}

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

}
