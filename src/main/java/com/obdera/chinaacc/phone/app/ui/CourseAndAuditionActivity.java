/*
 * Every override only calls its superclass, so this activity adds no behaviour of its own;
 * onCreate, the setup hooks and onDestroy run exactly as BaseTitleActivity defines them.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;

public class CourseAndAuditionActivity extends BaseTitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		super.initVariables();
	}

	@Override
	protected void findViews() {
		super.findViews();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	@Override
	protected void loadData() {
		super.loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
