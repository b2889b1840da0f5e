package com.obdera.chinaacc.phone.user.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.phone.user.view.UserViewInjecter;

/**
 * A screen whose content view an injecter builds: onCreate sets the injecter's view as content,
 * then runs initData and initListeners.
 */
public abstract class BaseInjectActivity extends Activity implements View.OnClickListener {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(createViewInjecter().inject(this));
		initData();
		initListeners();
	}

	protected abstract UserViewInjecter createViewInjecter();

	protected void initData() {
	}

	protected void initListeners() {
	}

	@Override
	public void onClick(View v) {
	}
}
