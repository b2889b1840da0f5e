/*
 * Hosts AccountFragment under the title "我的账户" and lets that fragment handle the back key.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obdera.chinaacc.phone.app.ui.fragment.AccountFragment;

/**
 * 我的帐户页
 */
public class AccountActivity extends BaseTitleActivity {

	AccountFragment accountFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的账户");
		accountFragment = new AccountFragment();
		addFragment(accountFragment);
		titleView.setOnClickListener(new TitleClickListener(this));
	}

	/**
	 * 按钮返回的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and passed to the fragment, so the activity is not closed by the
		// default handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && accountFragment != null) {
			accountFragment.handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
