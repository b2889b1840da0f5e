package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that host support fragments. onCreate runs the hooks in this order:
 * setContentLayout, initVariables, initData, findViews, initViews, setListeners, loadData, afterInit.
 * Every hook does nothing by default.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentLayout();
		initVariables();
		initData();
		findViews();
		initViews();
		setListeners();
		loadData();
		afterInit();
	}

	protected void setContentLayout() {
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

	protected void loadData() {
	}

	protected void afterInit() {
	}
}
