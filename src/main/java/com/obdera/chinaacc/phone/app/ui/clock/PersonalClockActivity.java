/*
 * Hosts the study-alarm list screen. On creation it starts PersonalClockReceiverService, titles
 * the screen and wires the title bar's right button to AddClickListener. It then adds the
 * ClockListState fragment. Whenever an activity started for a result comes back, the same fragment
 * instance is refreshed, so edits made on other screens show in the list.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.ui.clock.state.ClockListState;

/**
 * 个人中心模块学习闹钟列表页面
 * 
 */
public class PersonalClockActivity extends BaseTitleActivity {
	/**
	 * Kept in a field because onActivityResult must refresh the same fragment instance that
	 * onCreate added.
	 */
	ClockListState clockListState = new ClockListState();
	private View.OnClickListener addListener = new AddClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开启闹钟服务
		startService(new Intent(getApplicationContext(),
				PersonalClockReceiverService.class));
		setTitle("我的学习闹钟");
		setupAddButton();
		addFragment(clockListState);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setupAddButton() {
		rightButton().setText("添加");
		rightButton().setOnClickListener(addListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes whatever the requestCode or resultCode is, so even a cancelled sub-screen
		// causes a reload.
		clockListState.refresh();
	}
}
