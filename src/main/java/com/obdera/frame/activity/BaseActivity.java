package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obdera.frame.config.ConfigManager;

import java.util.Properties;

/**
 * Base of the app's plain screens. onCreate runs the hooks in this order: setupWindow,
 * setContentLayout, initLayout, initVariables, initData, findViews, initViews, setListeners,
 * initListeners, initSettings, loadData, initTitleBar, initTitle, afterInit, onInitComplete; onResume
 * runs onResumeView and onDestroy runs release and releaseResources. Every hook does nothing by
 * default.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Activity context;
	protected Properties properties;
	protected String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		tag = getClass().getSimpleName();
		properties = ConfigManager.getInstance().getProperties();
		BaseApplication.getInstance().getActivityManager().addActivity(this);
		setupWindow();
		setContentLayout();
		initLayout();
		initVariables();
		initData();
		findViews();
		initViews();
		setListeners();
		initListeners();
		initSettings();
		loadData();
		initTitleBar();
		initTitle();
		afterInit();
		onInitComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeView();
	}

	@Override
	protected void onDestroy() {
		release();
		releaseResources();
		BaseApplication.getInstance().getActivityManager().remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	protected void setupWindow() {
	}

	protected void setContentLayout() {
	}

	protected void initLayout() {
	}

	protected void initVariables() {
	}

	protected void initData() {
	}

	protected void findViews() {
	}

	protected void initViews() {
	}

	protected void setListeners() {
	}

	protected void initListeners() {
	}

	protected void initSettings() {
	}

	protected void loadData() {
	}

	protected void initTitleBar() {
	}

	protected void initTitle() {
	}

	protected void afterInit() {
	}

	protected void onInitComplete() {
	}

	protected void onResumeView() {
	}

	protected void release() {
	}

	protected void releaseResources() {
	}
}
