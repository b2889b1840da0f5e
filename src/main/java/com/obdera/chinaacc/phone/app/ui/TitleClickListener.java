package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

/**
 * A tap on the account's title loads the account anew.
 */
class TitleClickListener implements View.OnClickListener {

	private final AccountActivity activity;

	TitleClickListener(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.accountFragment.loadAccount();
	}
}
