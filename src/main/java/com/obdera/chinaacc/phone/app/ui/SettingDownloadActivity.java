/*
 * Screen for download settings. A DownloadSettingView built in createContentView supplies the
 * layout and options. This activity refreshes the view on resume and updates the shown path when
 * PathActivity returns.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.chinaacc.phone.app.view.DownloadSettingView;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.widget.ToastUtil;

/**
 * 设置中的下载设置界面
 * 
 * 
 */
public class SettingDownloadActivity extends BaseUIActivity {

	@Override
	protected View createContentView() {
		downloadView = new DownloadSettingView(SettingDownloadActivity.this);
		return downloadView.getContentView();
	}

	@Override
	protected void initData() {
		downloadView.refresh();
		downloadView.initOptions();
		downloadView.updatePath();
	}

	@Override
	protected void setListeners() {
		// 设置点击事件
		downloadView.setSwitchListeners();
		downloadView.setClickListeners();
		downloadView.setOnPathClickListener(new DownloadPathListener(this));
	}

	@Override
	protected void initTitleBar() {
		titleBar.initButtons();
		titleBar.setTitle("下载设置");
	}

	/**
	 * Created in createContentView and used by every later hook, so those hooks must run after it.
	 */
	private DownloadSettingView downloadView;

	/**
	 * 返回按键的处理事件，退出当前界面
	 */
	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		downloadView.refresh();
	}

	/**
	 * 下载路径选择
	 */
	final void chooseStoragePath() {
		// Without an SD card a toast is shown and the path picker is not opened.
		if (!StorageUtil.isSdCardAvailable()) {
			ToastUtil.show(context, "SD卡不可用！");
			return;
		}
		startActivityForResult(new Intent(context, PathActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code. A result of 1 reloads the shown
		// path; any other result leaves it unchanged.
		switch (resultCode) {
		case 1:
			// 重新设置路径
			downloadView.updatePath();
			break;
		}
	}

}
