/*
 * Edits which weekdays an alarm repeats on. onCreate reads the current repeat text from the intent
 * and hands it to a RepeatState fragment. describeRepeat turns the fragment's chosen days into the
 * repeat text that PersonalClockReceiver matches. The back key returns the unchanged text with tag
 * "1".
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
import com.obdera.chinaacc.phone.app.ui.clock.pages.RepeatDayItem;
import com.obdera.chinaacc.phone.app.ui.clock.state.RepeatState;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心模块周循环编辑页面
 * 
 */
public class PersonalClockWeekActivity extends BaseTitleActivity {
	RepeatState repeatState;
	private List<RepeatDayItem> dayList;
	String repeatText = "";
	private View.OnClickListener saveListener = new SaveWeekListener(this);
	private View.OnClickListener backListener = new BackWeekListener(this);

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("重复");
		rightButton().setBackground(null);
		rightButton().setText("保存");
		rightButton().setOnClickListener(saveListener);
		leftButton().setOnClickListener(backListener);
		// Read under "clockTime" because PersonalClockSettingActivity sends every sub-page value
		// under that key.
		repeatText = getIntent().getExtras().getString("clockTime");
		repeatState = new RepeatState();
		repeatState.repeatText = repeatText;
		addFragment(repeatState);
	}

	/**
	 * Seven days give "每天" and a null list gives "仅一次". Otherwise the days are joined with spaces,
	 * e.g. Monday and Wednesday give "周一 周三". Lists without Monday start with a space, e.g. " 周二",
	 * which the receiver's contains check still matches.
	 */
	final String describeRepeat() {
		String str = "";
		dayList = new ArrayList<RepeatDayItem>();
		dayList = repeatState.loadDays();
		if (dayList != null) {
			if (dayList.size() == 7) {
				str = "每天";
			} else {
				for (int i = 0; i < dayList.size(); i++) {
					String day = dayList.get(i).getLabel();
					if ("每周一".equals(day)) {
						str += "周一";
					} else if ("每周二".equals(day)) {
						str += " 周二";
					} else if ("每周三".equals(day)) {
						str += " 周三";
					} else if ("每周四".equals(day)) {
						str += " 周四";
					} else if ("每周五".equals(day)) {
						str += " 周五";
					} else if ("每周六".equals(day)) {
						str += " 周六";
					} else if ("每周日".equals(day)) {
						str += " 周日";
					}
				}
			}
		} else {
			str = "仅一次";
		}
		return str;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Tag "1" makes PersonalClockSettingActivity put the result into its repeat field.
			intent.putExtra("tag", "1");
			intent.putExtra("result", repeatText);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
