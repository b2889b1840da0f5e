/*
 * Edits an alarm's name. onCreate fills the title bar, reads the current name from the intent and
 * passes it to a NameState fragment before adding it. The save and cancel buttons are handled by
 * SaveNameListener and CancelNameListener. The back key returns the unchanged name to the caller
 * with tag "0".
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.ui.clock.state.NameState;

/**
 * 个人中心模块闹钟名称编辑页面
 * 
 */
public class PersonalClockNameActivity extends BaseTitleActivity {
	NameState nameState;
	String clockName;
	private View.OnClickListener saveListener = new SaveNameListener(this);
	private View.OnClickListener cancelListener = new CancelNameListener(this);

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("闹钟名称");
		rightButton().setBackground(null);
		rightButton().setText("保存");
		rightButton().setOnClickListener(saveListener);
		leftButton().setOnClickListener(cancelListener);
		// The name arrives under the "clockTime" key because
		// PersonalClockSettingActivity.openSubPage uses that key for every sub-page; getExtras()
		// must not be null here.
		clockName = getIntent().getExtras().getString("clockTime");
		nameState = new NameState();
		// Set before addFragment so the fragment can show the existing name.
		nameState.clockName = clockName;
		addFragment(nameState);
	}

	// 返回键回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Tag "0" makes PersonalClockSettingActivity.onActivityResult write the result into
			// its name field; backing out sends the original name, so nothing changes.
			intent.putExtra("tag", "0");
			intent.putExtra("result", clockName);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
